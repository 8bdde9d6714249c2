/*
 * Callback for deliveries; the network broker calls it on its receive thread.
 */
package ru.galrivex.kmb.spring8;

public interface Subscriber {
  public void receive(String topic, String message);
}
