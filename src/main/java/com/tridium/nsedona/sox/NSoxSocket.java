package com.tridium.nsedona.sox;

import com.tridium.nsedona.dasp.TunneledDaspSocket;

import java.net.InetAddress;

import javax.baja.log.Log;
import javax.baja.naming.BIpHost;

import sedona.dasp.DaspAcceptor;
import sedona.dasp.DaspSocket;
import sedona.sox.SoxClient;

/**
 * NSoxSocket is a java wrapper that supports the ability to
 * instantiate a DaspSocket implementation based on a SOX
 * sessions' UDP socket queuing mode.
 */

public class NSoxSocket
{
  public static NSoxSocket getDefault()
      throws Exception
  {
    synchronized (defLock)
    {
      if (def == null)
      {
        def = new NSoxSocket(-1, null, 14);
        log.message("NSoxSocket default opened on port " + def.daspSocket.port());
      }
      return def;
    }
  }

  public static NSoxSocket make(BSoxSession session)
      throws Exception
  {
    // Sessions with routes get their own tunneled socket; all others (an empty route list too) share the default.
    return ((session != null) && (session.getRoutes() != null) && (session.getRoutes().length > 0) ? new NSoxSocket(session) : getDefault());
  }

  private NSoxSocket(BSoxSession session)
      throws Exception
  {
    //constructor that creates a tunneled socket.
    daspSocket = new TunneledDaspSocket(session);
    isTunneled = true;
  }

  private NSoxSocket(int localPort, DaspAcceptor acceptor, int qmode)
      throws Exception
  {
    daspSocket = DaspSocket.open(localPort, acceptor, qmode);
    isTunneled = false;
  }

  public SoxClient makeSoxClient(BIpHost host, int port, String userName, String userPasswordStr)
      throws Exception
  {
    return (makeSoxClient(host.getInetAddress(), port, userName, userPasswordStr));
  }

  public SoxClient makeSoxClient(InetAddress ip, int port, String userName, String userPasswordStr)
      throws Exception
  {
    // Only sockets in queuing mode 14 may carry a sox client. Both the default socket and tunneled
    // sockets are expected to meet this.
    if (daspSocket.queuingMode() != 14)
    {
      throw new IllegalStateException("cannot open sox client with socket queuing mode");
    }
    return new NSoxClient(daspSocket, ip, port, userName, userPasswordStr);
  }

  public void close()
  {
    // Only a tunneled socket belongs to one session; the default one stays open for every client
    // that shares it.
    if (isTunneled) this.daspSocket.close();
  }
  private final static Object defLock = new Object();
  private static NSoxSocket def = null;
  public final DaspSocket daspSocket;
  private final boolean isTunneled;

  static Log log = Log.getLog("sedona.sox.session");

}
