/*
 * Talks to a remote broker over one connected UDP socket, framing each request as a type byte
 * followed by the UTF-8 topic. A background worker thread runs the receive loop. It hands each
 * delivery to the local subscribers of its topic, and matches every other datagram against pending
 * subscribe or unsubscribe requests to release the caller blocked on it. A caller registers its
 * wait before sending, waits up to a second, updates the local subscriber map once confirmed, and
 * then drops the wait.
 */
package ru.galrivex.kmb.spring8;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NetworkBroker implements Broker {
  
  /**
   * The leading byte of every datagram; a confirmation carries the same byte as the request it
   * answers.
   */
  private static final int UNSUBSCRIBE_REQUEST = 2;
  private static final int SUBSCRIBE_MSG = 1;
  private static final int PUBLISH_MSG = 3;
  
  private Worker worker;
  private Thread thread;
  /**
   * Maps each topic to the subscribers to call on delivery; caller threads write it and the worker
   * thread reads it, hence the concurrent map and copy-on-write sets.
   */
  private final Map<String, Set<Subscriber>> subscribers =
      new ConcurrentHashMap<String, Set<Subscriber>>();
  
  /**
   * The receive loop plus the table of pending waits; the table methods are synchronized on the
   * worker, so the loop and calling threads see the two maps change together.
   */
  protected class Worker implements Runnable {
    // Keyed by wait id: the request a confirmation must repeat, and the latch it counts down.
    private int lastWaitId = 0;
    private final Map<Integer, String> requests = new HashMap<Integer, String>();
    private final Map<Integer, CountDownLatch> latches = new HashMap<Integer, CountDownLatch>();
    
    @Override
    public void run() {
      // Reused for every datagram, since its bytes are decoded into a String before the next
      // receive overwrites them; longer datagrams are cut to this size.
      byte[] buf = new byte[65536];
      // Closing the socket in close() makes receive throw, and this check then ends the loop
      // instead of retrying.
      while (!sock.isClosed()) {
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
          sock.receive(packet);
        } catch (IOException e) {
          if (!sock.isClosed()) e.printStackTrace();
          continue;
        }
        // A delivery is the type byte, the topic, a 0 byte and the message; anything else is a
        // confirmation, the request sent back unchanged.
        String data = new String(buf, 0, packet.getLength(), UTF8);
        // Example: type byte 3, then /a, a 0 byte and hi gives end 3, topic /a and message hi;
        // only the first 0 byte splits, so later 0 bytes stay in the message.
        int end = data.indexOf(0);
        if (data.indexOf(PUBLISH_MSG) == 0 && end > 0) {
          String topic = data.substring(1, end);
          for (Subscriber subscriber : subscribersOf(topic)) {
            subscriber.receive(topic, data.substring(end + 1));
          }
        } else {
          confirm(data);
        }
      }
    }

    /**
     * Counts down every pending wait whose request equals the whole datagram, so two callers
     * waiting on the same type and topic are both released; unmatched datagrams are ignored.
     */
    private synchronized void confirm(String request) {
      for (Map.Entry<Integer, String> wait : requests.entrySet()) {
        if (wait.getValue().equals(request)) {
          latches.get(wait.getKey()).countDown();
        }
      }
    }

    /**
     * Registers a wait under a fresh id; the expected confirmation is the type as a char followed
     * by the topic, the same text the request bytes decode to.
     */
    private synchronized int await(int type, String topic, CountDownLatch cl) {
      lastWaitId++;
      requests.put(lastWaitId, (char) type + topic);
      latches.put(lastWaitId, cl);
      return lastWaitId;
    }

    public int awaitSubscribeConfirmation(String topic, CountDownLatch cl) {
      return await(SUBSCRIBE_MSG, topic, cl);
    }

    /**
     * Removes the wait from both maps; each wait must be cancelled, matched or not, or its entries
     * stay.
     */
    public synchronized void cancel(int waitId) {
      requests.remove(waitId);
      latches.remove(waitId);
    }

    public int awaitUnSubscribeConfirmation(String topic, CountDownLatch cl) {
      return await(UNSUBSCRIBE_REQUEST, topic, cl);
    }
    
  }
  
  private static final Charset UTF8 = Charset.forName("utf-8");
  
  /**
   * Created by the field initializer before the constructor body runs; the worker reads it through
   * the outer instance.
   */
  private DatagramSocket sock = new DatagramSocket();
  
  /**
   * Connecting first fixes the peer for every send and receive, and only then does the worker
   * start listening; outside callers go through connect.
   */
  protected NetworkBroker(InetAddress addr, int port) throws IOException {
    sock.connect(addr, port);
    this.worker = new Worker();
    this.thread = new Thread(worker);
    this.thread.start();
  }

  public static Broker connect(InetAddress addr, int port) throws IOException {
    return new NetworkBroker(addr, port);
  }

  @Override
  public void subscribe(Subscriber subscriber, String topic) throws IOException, TimeoutException {     
    // request: one type byte followed by the UTF-8 topic
    byte[] topic_bytes = topic.getBytes(UTF8);
    byte[] msg = new byte[1 + topic_bytes.length];
    msg[0] = SUBSCRIBE_MSG;
    for (int i = 0; i < topic_bytes.length; i ++) {
      msg[i+1] = topic_bytes[i];
    }
    CountDownLatch cl = new CountDownLatch(1);
    // The wait is registered before the send, so a confirmation that arrives quickly still finds
    // it.
    int waitId = worker.awaitSubscribeConfirmation(topic, cl);
    try {       
      sock.send(new DatagramPacket(msg, msg.length));  
      cl.await(1, TimeUnit.SECONDS);
      if (!cl.await(1, TimeUnit.SECONDS)) throw new TimeoutException("Timeout subscribe request");
      // Only a confirmed request adds the subscriber; adding the same subscriber twice leaves one
      // entry.
      subscribersOf(topic).add(subscriber);
    } catch (InterruptedException e) {
    } finally {
      // Runs after success, timeout and send failure alike.
      worker.cancel(waitId);
    }

  }

  @Override
  public void unsubscribe(Subscriber subscriber, String topic)
      throws IOException, TimeoutException {
    byte[] topic_bytes = topic.getBytes(UTF8);
    byte[] msg = new byte[1 + topic_bytes.length];
    msg[0] = UNSUBSCRIBE_REQUEST;
    for (int i = 0; i < topic_bytes.length; i++) {
      msg[i + 1] = topic_bytes[i];
    }
    CountDownLatch cl = new CountDownLatch(1);
    int waitId = worker.awaitUnSubscribeConfirmation(topic, cl);
    try {
      sock.send(new DatagramPacket(msg, msg.length));
      // Same one-second limit as subscribe; on timeout the subscriber stays registered locally.
      if (!cl.await(1, TimeUnit.SECONDS))
        throw new TimeoutException("Timeout unsubscribe request");
      subscribersOf(topic).remove(subscriber);
    } catch (InterruptedException e) {
    } finally {
      worker.cancel(waitId);
    }
  }

  @Override
  public void publish(String topic, String msg) {
    // Same framing the worker parses: char 3, topic, a 0 char, then the message, all as UTF-8.
    // Nothing waits for a reply, and a send failure is only printed.
    byte[] packet = ((char) PUBLISH_MSG + topic + '\0' + msg).getBytes(UTF8);
    try {
      sock.send(new DatagramPacket(packet, packet.length));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public InetSocketAddress getAddress() {
    // The peer given to connect; received messages record it as the broker's identity.
    return (InetSocketAddress) sock.getRemoteSocketAddress();
  }

  @Override
  public void close() {
    // Ends the worker's receive loop too.
    sock.close();
  }

  private Set<Subscriber> subscribersOf(String topic) {
    // Creates the topic's set on first use, so a delivery to a topic with no subscribers iterates
    // an empty set.
    return subscribers.computeIfAbsent(topic, t -> new CopyOnWriteArraySet<Subscriber>());
  }

}
