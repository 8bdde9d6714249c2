/*
 * Publish/subscribe client contract: subscribe and unsubscribe may block and fail with a timeout,
 * publish reports no outcome, and close releases the connection.
 */
package ru.galrivex.kmb.spring8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeoutException;

public interface Broker {
  void subscribe(Subscriber subscriber, String topic) throws IOException, TimeoutException;
  void unsubscribe(Subscriber subscriber, String topic) throws IOException, TimeoutException;
  void publish(String topic, String msg);
  InetSocketAddress getAddress();
  void close();
}
