package ru.galrivex.kmb.spring8;

import org.junit.BeforeClass;

/**
 * Runs the end-to-end check TestRemote1 as it is, against a tester and broker stand-in started here.
 */
public class TestRemote1Test extends TestRemote1 {

  @BeforeClass
  public static void startServers() throws Exception {
    Servers.start();
  }
}
