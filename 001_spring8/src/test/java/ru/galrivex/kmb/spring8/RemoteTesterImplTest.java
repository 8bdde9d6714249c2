package ru.galrivex.kmb.spring8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RemoteTesterImplTest {
  private RemoteTester tester;

  /**
   * Runs before each test, and Servers.start does nothing after its first call. Each test sets the
   * broker itself, since the tester may still point at an earlier test's closed silent socket.
   */
  @Before
  public void lookUpTester() throws Exception {
    Servers.start();
    tester = (RemoteTester) LocateRegistry
        .getRegistry(InetAddress.getLocalHost().getHostAddress(), 54321).lookup("RemoteTester");
  }

  @Test
  public void topicsFollowConfirmedSubscriptions() throws Exception {
    tester.setBroker(InetAddress.getLocalHost(), 5555);
    assertEquals(0, tester.subscribe("/rt/a"));
    assertTrue(Arrays.asList(tester.getTopics()).contains("/rt/a"));
    assertEquals(0, tester.unsubscribe("/rt/a"));
    assertFalse(Arrays.asList(tester.getTopics()).contains("/rt/a"));

    try (DatagramSocket silent = new DatagramSocket()) {
      tester.setBroker(InetAddress.getLocalHost(), silent.getLocalPort());
      assertEquals(2, tester.subscribe("/rt/b"));
    }
    assertFalse(Arrays.asList(tester.getTopics()).contains("/rt/b"));
  }

  @Test
  public void clearingReadHandsBackMessagesOnce() throws Exception {
    tester.setBroker(InetAddress.getLocalHost(), 5555);
    assertEquals(0, tester.subscribe("/rt/c"));
    assertEquals(0, tester.publish("/rt/c", "to itself"));
    // Gives the forwarded UDP message time to arrive before it is read.
    Thread.sleep(500);

    List<ReceivedMessage> messages = tester.getReceivedMessages(true);
    assertEquals(1, messages.size());
    assertEquals("to itself", messages.get(0).message);
    // After the clearing read nothing is stored, and that comes back as null, not an empty list.
    assertNull(tester.getReceivedMessages(false));
  }
}
