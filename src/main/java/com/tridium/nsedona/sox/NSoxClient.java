/*
 * Builds SoxClients on a DaspSocket supplied by the caller, so several clients can share one
 * socket, and a factory opens a discovery socket on a given UDP port. Both connect overloads are
 * synchronized on the client, and the no-argument one passes a null session.
 */
package com.tridium.nsedona.sox;

import com.tridium.nsedona.dasp.DiscoveryDaspSocket;

import java.net.InetAddress;
import java.util.Hashtable;

import sedona.dasp.DaspSocket;
import sedona.sox.SoxClient;

/**
 * NSoxClient is an extension of SoxClient that allows re-use 
 * of the DaspSocket / port.
 */
public final class NSoxClient extends SoxClient
{
  public final static SoxClient makeDiscoveryClient(int udpPort, InetAddress addr, int soxPort, String user, String password)
    throws Exception
  {
    DiscoveryDaspSocket s = DiscoveryDaspSocket.openForDiscovery(udpPort);
    return new NSoxClient(s, addr, soxPort, user, password);
  }
  
  public final synchronized void connect()
    throws Exception
  {
    connect(null);
  }
  
  public final synchronized void connect(Hashtable session)
    throws Exception
  {
    super.connect(session);
  }
  
  public NSoxClient(DaspSocket socket, InetAddress hostAddr, int soxPort, String userName, String passwordStr)
  {
    super(socket, hostAddr, soxPort, userName, passwordStr);
  }
  

}
