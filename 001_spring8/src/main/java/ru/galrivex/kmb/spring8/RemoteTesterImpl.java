/*
 * Exposes one Broker connection over RMI and acts as its own subscriber, so messages delivered on
 * the broker's worker thread are buffered here until a remote caller fetches them. setBroker must
 * be called before subscribe, unsubscribe or publish, which all use the current broker. Subscribe
 * and unsubscribe turn outcomes into codes: 0 for success, 1 for an I/O failure and 2 for a
 * timeout.
 */
package ru.galrivex.kmb.spring8;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class RemoteTesterImpl implements RemoteTester, Subscriber {
  private Broker broker;
  /**
   * Topics whose subscribe call returned 0 and that have not been unsubscribed since.
   */
  private HashSet<String> topics = new HashSet<String>();
  
  @Override
  public void setBroker(InetAddress inetAddress, int port) throws RemoteException {
    try {
      // Closes and replaces any previous broker. Topics recorded earlier are kept.
      if (broker != null) broker.close();
      this.broker = NetworkBroker.connect(inetAddress, port);
    } catch (IOException e) {
      e.printStackTrace();
      throw new RemoteException("Failed to connect to the brocker", e);
    }
  }

  @Override
  public int subscribe(String topic) throws RemoteException {
    try {
      broker.subscribe(this, topic);
      // Recorded only after the broker confirmed the subscription.
      topics.add(topic);
      return 0;
    } catch (IOException e) {
      e.printStackTrace();
      return 1;
    } catch (TimeoutException e) {
      e.printStackTrace();
      return 2;
    }
  }
  @Override
  public int unsubscribe(String topic) throws RemoteException
  {
    try
    {
      broker.unsubscribe(this, topic);
      topics.remove(topic);
      return 0;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return 1;
    }
    catch (TimeoutException e)
    {
      e.printStackTrace();
      return 2;
    }

  }
  @Override
  public String[] getTopics() throws RemoteException {
    return topics.toArray(new String[0]);
  }

  @Override
  public int publish(String topic, String message) throws RemoteException {
    broker.publish(topic, message);
    return 0;
  }

  
  /**
   * Null until the first delivery and again after a clearing read; guarded by this object's
   * monitor, which it shares with the broker's worker thread.
   */
  private List<ReceivedMessage> history = null;
  @Override
  public List<ReceivedMessage> getReceivedMessages(boolean clear) throws RemoteException {
    synchronized (this) {
      // Hands back the list itself; with clear it is also detached here, so the caller holds the
      // only reference. Returns null if nothing arrived since startup or the last clear.
      List<ReceivedMessage> result = history;
      if (clear) {
        history = null;
      }
      return result;
    }
  }

  @Override
  public void receive(String topic, String msg) {
    synchronized (this) {
      if(history == null) {
        history = new ArrayList<ReceivedMessage>();
      }
      // The address is read at delivery time, so it reflects whichever broker is current then.
      history.add(new ReceivedMessage(topic, msg, broker.getAddress()));
    }
  }

  public static void main(String args[]) {

    try {
      RemoteTesterImpl obj = new RemoteTesterImpl();
      // Port 0 exports the object on any free port; the registry created in this process on 54321
      // gives clients the stub under the name RemoteTester.
      RemoteTester stub = (RemoteTester) UnicastRemoteObject.exportObject(obj, 0);
      

      // Bind the remote object's stub in the registry
      Registry registry = LocateRegistry.createRegistry(54321);
      registry.bind("RemoteTester", stub);

      System.err.println("Tester ready");
    } catch (Exception e) {
      System.err.println("Tester exception: " + e.toString());
      e.printStackTrace();
      System.exit(1);
    }
  }



}
