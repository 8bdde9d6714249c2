package ru.galrivex.kmb.stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the publish/subscribe broker, a server outside this project. A UDP server on all
 * local addresses that keeps the subscribed addresses of each topic. It confirms a subscribe (type
 * 1, topic) or unsubscribe (type 2, topic) by sending the same bytes back, and forwards a publish
 * (type 3, topic, a 0 byte, message) unchanged to every address subscribed to its topic.
 */
public class BrokerStub implements Runnable {
  private final DatagramSocket sock;
  private final Map<String, Set<SocketAddress>> subscribers =
      new HashMap<String, Set<SocketAddress>>();

  public BrokerStub(int port) throws SocketException {
    sock = new DatagramSocket(port);
  }

  @Override
  public void run() {
    byte[] buf = new byte[65536];
    while (!sock.isClosed()) {
      DatagramPacket packet = new DatagramPacket(buf, buf.length);
      try {
        sock.receive(packet);
        String data = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
        if (data.isEmpty()) continue;
        int end = data.indexOf(0);
        String topic = data.substring(1, end < 0 ? data.length() : end);
        Set<SocketAddress> addresses =
            subscribers.computeIfAbsent(topic, t -> new HashSet<SocketAddress>());
        switch (data.charAt(0)) {
          case 1:
            addresses.add(packet.getSocketAddress());
            sock.send(packet);
            break;
          case 2:
            addresses.remove(packet.getSocketAddress());
            sock.send(packet);
            break;
          case 3:
            for (SocketAddress address : addresses) {
              sock.send(new DatagramPacket(buf, packet.getLength(), address));
            }
            break;
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static void main(String[] args) throws IOException {
    BrokerStub broker = new BrokerStub(Integer.parseInt(args[0]));
    System.err.println("Broker stub ready on port " + args[0]);
    broker.run();
  }
}
