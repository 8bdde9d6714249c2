/*
 * End-to-end test across two broker connections: the remote tester subscribes through its own
 * connection, this test publishes through another, and the tester must report exactly one received
 * message. It needs the tester's RMI registry on port 54321 and a broker on local port 5555.
 */
package ru.galrivex.kmb.spring8;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.List;

import org.junit.Test;

public class TestRemote1 {
  private static final String HELLO_WORLD_MESSAGE = "hello, world!";
  private static final String TEST1_TOPIC = "/test1";

  @Test
  public void test() throws RemoteException, NotBoundException, UnknownHostException, InterruptedException, IOException {
    
    Registry tester_registry = LocateRegistry.getRegistry(InetAddress.getLocalHost().getHostAddress(), 54321);
    RemoteTester tester_remote = (RemoteTester)tester_registry.lookup("RemoteTester");
    
    Broker broker = NetworkBroker.connect(InetAddress.getLocalHost(), 5555);
    
    tester_remote.setBroker(InetAddress.getLocalHost(), 5555);
    tester_remote.subscribe(TEST1_TOPIC);
    broker.publish(TEST1_TOPIC, HELLO_WORLD_MESSAGE);
    // Nothing waits for a publish: give the broker time to deliver it.
    Thread.sleep(500);
    List<ReceivedMessage> messages = tester_remote.getReceivedMessages(true);
    assertEquals(1, messages.size());
    assertEquals(HELLO_WORLD_MESSAGE, messages.get(0).message);
    assertEquals(TEST1_TOPIC, messages.get(0).topic);
    // Both connections target the same host and port, so the address the tester recorded equals
    // this connection's peer address.
    assertEquals(broker.getAddress(), messages.get(0).broker);

  }

}
