package com.tridium.nsedona.dasp;

import com.tridium.nsedona.sox.BSoxScheme;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.baja.sedona.dasp.BRouteHandler;
import javax.baja.sys.Clock;

import sedona.Buf;
import sedona.dasp.DaspMsg;

/*
* TunnelSession tracks a client session that is routed
* through a sox tunnel.
*
*/
public final class TunnelSession {

  final BRouteHandler handler;
  final BSoxScheme.RouteSpec route;    // address for next hop
  final int clientId;
  final boolean isTunnelExit;         // am I the last hop?
  final int tunnelId;                 // used to construct session ids
  final InetSocketAddress clientAddr; // original client address
  DaspTunnel.ClientKey clientToServer;          // our mapping between client and server

  DaspMsg tunnelHello;                // hold until we get SoxHello
  DaspMsg tunnelAuth;                 // hold until we get SoxWelcome
  boolean tunnelWelcomed;             // tunnel session is in progress?

  volatile boolean trace;

  protected final long creation;      // ticks when session created
  protected long lastAccess;          // ticks when last defined update/access
  protected long receiveTimeout;      // negotiated receive timeout

//////////////////////////////////////////////////////
// Operations
//////////////////////////////////////////////////////

  /**
  * Tune the session
  */
  public final void tune(DaspMsg msg)
  {
    // The timeout only ever grows: a later, shorter value in a message does not shrink it.
    receiveTimeout = Math.max( this.receiveTimeout, msg.receiveTimeout());
  }

  /**
  * Send a message over this tunnel.
  */
  public final void route(DaspMsg msg) {
    // Routing counts as activity, so idletime() restarts with every message sent.
    update();
    handler.route(msg, route.address);
  }

  final void tunnelWelcomed() {
    tunnelWelcomed = true;
    // The held hello and auth messages are released once the tunnel is welcomed, since they are no
    // longer needed.
    tunnelHello = null;
    tunnelAuth  = null;
  }

  /**
  * Update the last access time.
  */
  final void update()
  {
    lastAccess = Clock.ticks();
  }

//////////////////////////////////////////////////////
// Access
//////////////////////////////////////////////////////

  /**
  * How long this session has lived.
  */
  public final long uptime()
  {
    return Clock.ticks() - creation;
  }

  /**
  * How long since this session was last updated.
  * Measured in milliseconds.
  */
  public final long idletime()
  {
    return Clock.ticks() - lastAccess;
  }

  /**
  * Get the receive timeout for this session.  This method
  * should be used instead of directly examining the
  * receiveTimeout field.
  */
  public final long receiveTimeout()
  {
    // Negative means not yet negotiated; 300000 ticks, five minutes if ticks are milliseconds, is
    // used until then.
    return receiveTimeout < 0 ? 300000L : receiveTimeout;
  }

  final DaspTunnel.ClientKey getOpenTuple() {
    return new DaspTunnel.ClientKey(clientAddr, clientId);
  }

    /**
     * SimpleDateFormat is not thread safe; this shared static instance is used from trace().
     */
    static final private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");

    final void trace(boolean tx, DaspMsg msg)
    {
      StringBuffer buf = new StringBuffer();
      int msgType = msg.msgType();
      buf.append(format.format(new Date()))
         .append(' ')
         .append(tx ? " -> " : " <- ")
         .append(" s=").append(Integer.toHexString(msg.sessionId()))
         .append(new StringBuffer(":{").append(Integer.toHexString(tunnelId)).append('}').toString())
         .append(" seq=").append(Integer.toHexString(msg.seqNum()));

      switch( msgType )
      {
      // Message types 1, 2 and 4 carry a remote id, so only they print it.
      case DaspMsg.HELLO :
      case DaspMsg.CHALLENGE :
      case DaspMsg.WELCOME :
        buf.append(" remId=").append(Integer.toHexString(msg.remoteId()));
      }

      if( msg.ack() >= 0 )
      {
        buf.append(" ack=").append(Integer.toHexString(msg.ack()));
        if( msg.ackMore() != null ) buf.append(" ackMore=").append(new Buf(msg.ackMore()));
      }

      if (msgType == DaspMsg.DATAGRAM) {
        // Byte -1 is shown as "ff"; other negative bytes would print as sign-extended hex from
        // Integer.toHexString.
        String rts = msg.payload()[1] == (byte)-1 ? "ff" : Integer.toHexString(msg.payload()[1]);
        buf.append(" c=").append((char)msg.payload()[0])
           .append(" r=").append(rts)
           .append(' ')
           .append(new Buf(msg.payload()));
      }
      else if (msgType == DaspMsg.CLOSE)
      {
        buf.append(" err=").append(Integer.toHexString(msg.errorCode()))
           .append(" msgType=")
           .append(msg.msgType())
           .append(' ')
           .append(new Buf(msg.payload()));
      } else {
        buf.append(" msgType=").append(msgType);
      }
      System.out.println(buf.toString());
    }

    public TunnelSession(InetSocketAddress address,
                           int clientId,
                           BRouteHandler handler,
                           BSoxScheme.RouteSpec[] routes,
                           int tunnelId) {
      initFields();
      // who is talking to me
      this.clientAddr = address;
      this.clientId = clientId;
      this.handler = handler;

      // this is where I am sending my messages
      this.route = routes[0];
      // A single remaining route means this node is the last hop of the tunnel.
      this.isTunnelExit = routes.length == 1;

      this.tunnelId = tunnelId;

      this.creation = Clock.ticks();
      // Starting lastAccess at creation makes idletime() equal uptime() until the first update.
      this.lastAccess = this.creation;
    }

    private final void initFields(){
      this.tunnelWelcomed = false;
      this.trace = false;
      this.receiveTimeout = -1;
    }
}
