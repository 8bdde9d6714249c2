/*
 * Remote control surface for driving a broker client from another process: point it at a broker,
 * change and list subscriptions, publish, and collect what arrived. Every method can fail with
 * RemoteException.
 */
package ru.galrivex.kmb.spring8;

import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface RemoteTester extends Remote {
  void setBroker(InetAddress inetAddress,  int port) throws RemoteException;
  int subscribe(String topic) throws RemoteException;
  int unsubscribe(String topic) throws RemoteException;
  String[] getTopics() throws RemoteException;
  int publish(String topic, String message) throws RemoteException;
  /***
   * 
   * @param clear if true clear the list
   */
  List<ReceivedMessage> getReceivedMessages(boolean clear) throws RemoteException;
}
