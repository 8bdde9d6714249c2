package ru.galrivex.kmb.spring8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.BeforeClass;
import org.junit.Test;

public class NetworkBrokerTest {

  @BeforeClass
  public static void startBroker() throws Exception {
    Servers.start();
  }

  @Test
  public void deliversSubscribedTopicUntilUnsubscribe() throws Exception {
    Broker broker = NetworkBroker.connect(InetAddress.getLocalHost(), 5555);
    assertEquals(new InetSocketAddress(InetAddress.getLocalHost(), 5555), broker.getAddress());
    BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    // The blocking queue lets the test wait, with a timeout, for each delivery.
    Subscriber subscriber = (topic, message) -> received.add(topic + " " + message);

    broker.subscribe(subscriber, "/nb/a");
    // Sent first, so if it were wrongly delivered, poll would return it instead of the expected
    // line.
    broker.publish("/nb/b", "other topic");
    broker.publish("/nb/a", "hello");
    assertEquals("/nb/a hello", received.poll(2, TimeUnit.SECONDS));

    broker.unsubscribe(subscriber, "/nb/a");
    broker.publish("/nb/a", "after unsubscribe");
    assertNull(received.poll(500, TimeUnit.MILLISECONDS));
  }

  @Test(expected = TimeoutException.class)
  public void subscribeTimesOutWhenNothingAnswers() throws Exception {
    // Bound but never read, so no subscribe confirmation ever comes back.
    try (DatagramSocket silent = new DatagramSocket()) {
      Broker broker = NetworkBroker.connect(InetAddress.getLocalHost(), silent.getLocalPort());
      broker.subscribe((topic, message) -> { }, "/nb/silent");
    }
  }
}
