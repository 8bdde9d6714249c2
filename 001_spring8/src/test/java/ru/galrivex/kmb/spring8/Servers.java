package ru.galrivex.kmb.spring8;

import java.net.SocketException;

import ru.galrivex.kmb.stubs.BrokerStub;

/**
 * Starts the broker stand-in on port 5555 and the tester once per test JVM: the tester ends the JVM
 * when its registry port is taken.
 */
class Servers {
  private static boolean started = false;

  static synchronized void start() throws SocketException {
    if (started) return;
    Thread broker = new Thread(new BrokerStub(5555));
    broker.setDaemon(true);
    broker.start();
    RemoteTesterImpl.main(new String[0]);
    started = true;
  }
}
