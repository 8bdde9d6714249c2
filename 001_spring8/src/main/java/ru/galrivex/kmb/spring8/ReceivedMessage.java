/*
 * Immutable record of one delivery, holding its topic, its text and the address of the broker
 * connection it came through; it is serializable so RMI can return it.
 */
package ru.galrivex.kmb.spring8;

import java.io.Serializable;
import java.net.InetSocketAddress;

public class ReceivedMessage implements Serializable {
  private static final long serialVersionUID = -1539169955274626522L;
  
  public final String topic;
  public final String message;
  public final InetSocketAddress broker;
  
  public ReceivedMessage(String topic, String message, InetSocketAddress broker) {
    this.topic = topic;
    this.message = message;
    this.broker = broker;
  }
}
