/*
 * Relays Sedona DASP datagrams between remote clients on one UDP port and route handlers picked
 * from the route list in each tunnel hello. The receive thread decodes each packet in dispatch():
 * version 0 messages drive the tunnel handshake (hello, optional challenge and authenticate,
 * welcome), and other messages are matched by client address plus id and passed to their session's
 * route. Outgoing messages are queued by reroute() and written by the Sender thread, while
 * Housekeeping closes idle sessions. All three threads share the session maps, touched only under
 * sessionLock.
 */
package com.tridium.nsedona.dasp;

import com.tridium.nsedona.sox.BSoxScheme;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import javax.baja.license.Feature;
import javax.baja.license.FeatureNotLicensedException;
import javax.baja.log.Log;
import javax.baja.sedona.dasp.BRouteHandler;
import javax.baja.sys.Sys;
import javax.baja.user.BUserService;
import javax.baja.util.Array;
import javax.baja.util.IntHashMap;
import javax.baja.util.Queue;
import javax.baja.util.TextUtil;

import sedona.dasp.DaspMsg;
import sedona.web.ByteUtil;

public final class DaspTunnel implements Runnable
{

  /**
   * Puts the maps and flags into the stopped state; called only from the constructor, before the
   * service, queue and random source are set.
   */
  private final void init()
  {
    sessionLock            = new Object();
    opening                = new HashMap(31);
    byTunnelId             = new IntHashMap(31);
    byClient               = new HashMap(31);
    isAlive                = false;
    thread                 = null;
    traceSettings          = BTraceSettings.DEFAULT;
  }

  DaspTunnel(BDaspTunnel service)
  {
    init();

    this.service = service;
    sendQ = new Queue(2000);
    // SecureRandom is the single source for both tunnel ids and handshake nonces.
    rand = new SecureRandom();
  }

  /**
   * A second start while threads exist throws. The license feature and its sox flag are checked
   * first; without them the service is put in a fatal config state and no thread starts. Otherwise
   * leftover sessions and queued messages are cleared, and isAlive is set before the three threads
   * start, because each of their loops ends as soon as it is false.
   */
  final synchronized void start(int port)
  {
    if (thread != null)
      throw new IllegalStateException("Tunnel already running");

    try
    {
      Feature feature = Sys.getLicenseManager().getFeature("tridium", "tunneling");
      feature.check();

      if (!feature.getb("sox", false))
        throw new FeatureNotLicensedException();
    }
    catch (FeatureNotLicensedException e)
    {
      service.configFatal("Sox tunneling not licensed");
      return;
    }

    this.port = port;

    synchronized (sessionLock)
    {
      opening.clear();
      byTunnelId.clear();
      byClient.clear();
    }

    isAlive = true;

    sendQ.clear();

    sender = new Sender();
    sender.start();

    thread = new Thread(this, new StringBuffer("DaspTunnel:").append(port).toString());
    thread.start();

    housekeeping = new Housekeeping();
    housekeeping.start();
  }

  /**
   * Clearing isAlive and closing the socket breaks the receive thread out of receive(), and the
   * interrupts wake Sender from its queue or sessionLock wait and Housekeeping from its sleep. The
   * joins then wait for all three, and the fields are nulled even if a join fails, so start() can
   * run again.
   */
  final synchronized void stop()
  {
    if (thread == null) return;

    isAlive = false;

    if (tunnelSocket != null)
    {
      log.message(new StringBuffer("Tunnel stopped on port ").append(port).toString());

      tunnelSocket.close();
      tunnelSocket = null;
    }

    try
    {
      thread.interrupt();
      sender.interrupt();
      housekeeping.interrupt();

      thread.join();
      sender.join();
      housekeeping.join();
    }
    catch (Exception e)
    {
      trace("stop failed", e);
    }
    finally
    {
      thread = null;
      sender = null;
      housekeeping = null;
    }
  }

  public final void run()
  {
    openSocket();

    acceptPackets();
  }

  /**
   * Retries binding the port every 5 seconds until it succeeds or the tunnel stops, reporting each
   * failure to the service. An interrupt from stop() is re-flagged and the loop then exits on
   * isAlive.
   */
  private final void openSocket()
  {
    while (isAlive)
    {
      try
      {
        tunnelSocket = new DatagramSocket(port);

        service.configOk();
        log.message(new StringBuffer("Tunnel started on port ").append(port).toString());

        return;
      }
      catch (SocketException e)
      {
        service.configFail(e.getMessage());

        try
        {
          Thread.sleep(5000);
        }
        catch (InterruptedException e1)
        {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  /**
   * One 1024-byte packet is reused, so its length is reset to the full buffer before every
   * receive; DatagramSocket truncates longer datagrams to it. Errors are logged only while alive,
   * so the exception caused by stop() closing the socket stays silent.
   */
  private final void acceptPackets()
  {
    DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);

    while (isAlive)
    {
      try
      {
        packet.setLength(1024);
        tunnelSocket.receive(packet);

        dispatch(packet);

        Thread.sleep(1);
      }
      catch (SocketTimeoutException e)
      {
      }
      catch (Exception e)
      {
        if (isAlive)
          error("", e);
      }
    }
  }

  /**
   * Runs on the receive thread. Decode or routing failures drop the packet, with a message dump
   * and hex dump written only when trace logging is on; IllegalStateException is rethrown instead,
   * so acceptPackets logs it as an error.
   */
  private final void dispatch(DatagramPacket packet)
  {
    DaspMsg msg = null;

    try
    {
      msg = DaspMsg.decode(packet);

      // version 0 messages are tunnel handshake messages
      if (msg.version() == 0)
      {
        if (DaspMsg.HELLO == msg.msgType())
        {
          tunnelHello(packet, msg);
        }
        else if (DaspMsg.AUTHENTICATE == msg.msgType())
        {
          tunnelAuthenticate(msg);
        }

        return;
      }

      // route sessions are packet source + client's remote id

      ClientKey key =
        DaspMsg.HELLO == msg.msgType()
        ? new ClientKey(packet.getSocketAddress(), msg.remoteId())
        : new ClientKey(packet.getSocketAddress(), msg.sessionId());

      // A hello carries the client's id as remoteId and later messages carry it as sessionId, so
      // both resolve to the same key; packets for unknown keys are dropped without a trace.
      TunnelSession session = lookup(key);

      if (session == null)
        return;

      // Replacing remoteId with the tunnel id makes the route answer with the tunnel id as session
      // id, which is the id Sender.send looks the session up by.
      if (DaspMsg.HELLO == msg.msgType())
      {
        session.tune(msg);
        msg.setRemoteId(session.tunnelId);
      }
      else if (DaspMsg.CLOSE == msg.msgType())
      {
        // The session leaves the maps before the close is routed, so the route still gets the
        // close but later packets from the client are dropped.
        closeSession(session);
      }

      if (session.trace) session.trace(true, msg);

      session.route(msg);
    }
    catch (IllegalStateException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      if (log.isTraceOn())
      {
        ByteArrayOutputStream hexStream = new ByteArrayOutputStream();
        ByteArrayOutputStream msgStream = new ByteArrayOutputStream();

        try
        {
          if (msg != null)
            msg.dump(new PrintWriter(msgStream));

          ByteUtil.hexDump(new PrintWriter(hexStream), packet.getData(), 0, packet.getLength());

          StringBuffer buffer = new StringBuffer();

          buffer.append("dropping packet from ").append(packet.getSocketAddress()).append('\n')
            .append(msgStream.toString("UTF-8")).append('\n')
            .append(hexStream.toString("UTF-8"));

          trace(buffer.toString(), e);
        }
        catch (Exception e1)
        {
          trace("dropping packet", e);
        }
        finally
        {
          try
          {
            msgStream.close();

            hexStream.close();
          }
          catch (Exception e1)
          {
            //  Do nothing
          }
        }
      }
    }
  }

  // A tunnel hello opens a new tunnel session

  private final void tunnelHello(DatagramPacket packet, DaspMsg tunnelHello) throws Exception
  {
    // The first route chooses the handler in allocSession, and the payload sent onward is rebuilt
    // by joinRoutes starting from index 1.
    BSoxScheme.RouteSpec[] specs = BSoxScheme.parseRoutes(new String(tunnelHello.payload(), "UTF-8"));

    if (specs.length == 0)
    {
      trace("got tunnel hello with no routes", null);
      return;
    }

    // A repeated hello from the same address and id returns the session already opening, so
    // retransmitted hellos don't use up new ids.
    TunnelSession session = allocSession(packet.getSocketAddress(), tunnelHello.remoteId(), specs);

    // A nonce is generated only if the client sent none; tunnelChallenge echoes this nonce back.
    if (tunnelHello.nonce() == null) tunnelHello.setNonce(genNonce());

    tunnelHello.setRemoteId(session.tunnelId);
    tunnelHello.setPayload(BSoxScheme.RouteSpec.joinRoutes(specs, 1).getBytes("UTF-8"));

    //  stash the hello message in case we need to use it later
    session.tunnelHello = tunnelHello;

    // With user-service authentication on, the hello is held until tunnelAuthenticate succeeds;
    // otherwise it goes straight to the route, or, when this tunnel is the exit, the client is
    // welcomed at once.
    if (service.getAuthenticateWithUserService())
      tunnelChallenge(session);
    else
      if (!session.isTunnelExit)
        session.route(session.tunnelHello);
      else
        tunnelWelcome(session);
  }

  /**
   * Length is 1 to 10 bytes: nextInt(10) yields 0..9, plus one.
   */
  private final byte[] genNonce()
  {
    byte[] bits = new byte[rand.nextInt(10) + 1];

    rand.nextBytes(bits);

    return bits;
  }

  /**
   * Both ids are the tunnel id so Sender can find the session; Sender then swaps sessionId for the
   * client's own id before sending.
   */
  private final void tunnelChallenge(TunnelSession session)
  {
    DaspMsg msg = new DaspMsg();

    msg.setMsgType(DaspMsg.CHALLENGE);
    msg.setVersion(0);
    msg.setSessionId(session.tunnelId);
    msg.setRemoteId(session.tunnelId);
    msg.setNonce(session.tunnelHello.nonce());

    reroute(msg);
  }

  /**
   * The client echoes the tunnel id as sessionId. The stored hello and this message are checked by
   * the user service's sox auth agent; on failure a version-0 close with error code 228 is queued,
   * which Sender follows by closing the session, and on success the hello moves on as in
   * tunnelHello. The stored message is later forwarded by Sender if the next hop challenges.
   */
  private final void tunnelAuthenticate(DaspMsg tunnelAuth) throws Exception
  {
    TunnelSession session = lookup(tunnelAuth.sessionId());

    if (session == null)
      return;

    session.tunnelAuth = tunnelAuth;

    BUserService userService = (BUserService) Sys.getService(BUserService.TYPE);
    BSoxUsernamePasswordAuthAgent agent =
      (BSoxUsernamePasswordAuthAgent) userService.getAuthAgent(BSoxUsernamePasswordAuthAgent.TYPE);

    if (!agent.authenticate(userService, session.tunnelHello, tunnelAuth))
    {
      DaspMsg msg = new DaspMsg();

      msg.setMsgType(DaspMsg.CLOSE);
      msg.setVersion(0);
      msg.setErrorCode(228);
      msg.setSessionId(session.tunnelId);

      reroute(msg);
    }
    else
      if (!session.isTunnelExit)
        session.route(session.tunnelHello);
      else
        tunnelWelcome(session);
  }

  /**
   * When Sender sends this, the session is marked welcomed, which mapClientToServer later
   * requires.
   */
  private final void tunnelWelcome(TunnelSession session)
  {
    DaspMsg msg = new DaspMsg();

    msg.setMsgType(DaspMsg.WELCOME);
    msg.setVersion(0);
    msg.setSessionId(session.tunnelId);

    reroute(msg);
  }

  /**
   * Only enqueues, so every socket write happens on the Sender thread.
   */
  public final void reroute(DaspMsg msg)
  {
    sendQ.enqueue(msg);
  }

  /**
   * Handler lookup, the capacity check and id choice all happen under sessionLock, so two hellos
   * cannot take the same id. Over 10000 open sessions it throws, which dispatch turns into a
   * dropped packet.
   */
  private final TunnelSession allocSession(SocketAddress address, int sessionId, BSoxScheme.RouteSpec[] specs) throws Exception
  {
    ClientKey key = new ClientKey(address, sessionId);

    BSoxScheme.RouteSpec spec = specs[0];

    TunnelSession session;

    // allocate session iff this is the first time
    // we have received a hello for this session
    // from this client

    synchronized (sessionLock)
    {
      session = (TunnelSession) opening.get(key);

      if (session != null)
        return session;

      BRouteHandler route = service.getRouteHandler(spec.type);

      if (route == null)
        throw new Exception(new StringBuffer("No route handler installed for ").append(spec).toString());

      if (byTunnelId.size() > 10000)
      {
        warning(new StringBuffer("Cannot allocate session - too busy. ").append(byTunnelId.size())
          .append(" open sessions.").toString());
        throw new Exception(new StringBuffer("Cannot allocate session - too busy. ").append(byTunnelId.size())
          .append(" open sessions.").toString());
      }

      int tunnelId = -1;

      // pick a random unused 16-bit id, excluding 0xffff
      do
      {
        // Example: nextInt() giving 0x1234ffff masks to 0xffff, which is rejected, so another id
        // is drawn.
        tunnelId = rand.nextInt() & 0xffff;
      } while ((tunnelId == 0xffff) || (byTunnelId.get(tunnelId) != null));

      session = new TunnelSession(key.sockAddr, key.sessionId, route, specs, tunnelId);

      opening.put(key, session);

      byTunnelId.put(session.tunnelId, session);

      // new sessions are traced if they match the trace settings

      session.trace = traceSettings.isMatch(session.tunnelId);

      // Wakes Sender if it is waiting for the first session.
      sessionLock.notify();

      return session;
    }
  }

  /**
   * Called by Sender for a route-level challenge or welcome carrying a remoteId; client address
   * plus that id becomes the key for later client packets. The session must still be registered
   * and welcomed at tunnel level, otherwise the IllegalStateException is traced by Sender's loop
   * and the message is not sent. An existing mapping for the key is replaced with a warning.
   */
  private final void mapClientToServer(DaspMsg msg, TunnelSession session)
  {
    if ((msg.msgType() != DaspMsg.CHALLENGE) && (msg.msgType() != DaspMsg.WELCOME))
      throw new IllegalStateException(new StringBuffer("msg must be challenge or welcome: ")
        .append(msg.msgType()).toString());

    if (msg.remoteId() < 0)
      throw new IllegalStateException("remoteId header not present");

    if (lookup(session.tunnelId) == null)
      throw new IllegalStateException("mapping unknown session");

    if (!session.tunnelWelcomed)
      throw new IllegalStateException("tunnel never completed handshake");

    ClientKey key = new ClientKey(session.clientAddr, msg.remoteId());

    session.clientToServer = key;

    synchronized (sessionLock)
    {
      Object existing = byClient.put(key, session);

      if (existing != null)
        warning(new StringBuffer("mapClientToServer(): overwrote mapping for ").append(key).toString());
    }
  }

  private final TunnelSession lookup(int tunnelId)
  {
    synchronized (sessionLock)
    {
      return (TunnelSession) byTunnelId.get(tunnelId);
    }
  }

  /**
   * Established sessions in byClient take precedence over ones still opening.
   */
  private final TunnelSession lookup(ClientKey key)
  {
    synchronized (sessionLock)
    {
      TunnelSession result = (TunnelSession) byClient.get(key);

      if (result == null)
        result = (TunnelSession) opening.get(key);

      return result;
    }
  }

  /**
   * Once the route's welcome is sent the session leaves opening, so later client packets resolve
   * through byClient only.
   */
  private final void sessionOpened(TunnelSession session)
  {
    synchronized (sessionLock)
    {
      opening.remove(session.getOpenTuple());
    }
  }

  private final void closeSessions(TunnelSession[] sessions)
  {
    synchronized (sessionLock)
    {
      for (int i = 0; i < sessions.length; i++)
        closeSession(sessions[i]);
    }
  }

  /**
   * Removes the session from all three maps; it can be reached from a client close, a route close
   * or the idle check.
   */
  private final void closeSession(TunnelSession session)
  {
    synchronized (sessionLock)
    {
      trace(new StringBuffer("Closing tunnel session ").append(session.clientToServer)
        .append(" -> ").append(session.route).toString(), null);

      opening.remove(session.getOpenTuple());

      byTunnelId.remove(session.tunnelId);
      if (session.clientToServer != null) byClient.remove(session.clientToServer);
    }
  }

  /**
   * Returns an array copy so callers iterate without holding sessionLock.
   */
  final TunnelSession[] listSessions()
  {
    synchronized (sessionLock)
    {
      return (TunnelSession[]) byTunnelId.toArray(new TunnelSession[byTunnelId.size()]);
    }
  }

  /**
   * Applies the settings to existing sessions now; sessions allocated later take them in
   * allocSession.
   */
  public final void setTrace(BTraceSettings traceSettings)
  {
    this.traceSettings = traceSettings;

    TunnelSession[] sessions = listSessions();

    for (int i = 0; i < sessions.length; i++)
      sessions[i].trace = this.traceSettings.isMatch(sessions[i].tunnelId);
  }

  private final void error(String message, Throwable t)
  {
    log.error(logPort(message), t);
  }

  private final void warning(String message)
  {
    log.warning(logPort(message));
  }

  private final void message(String message)
  {
    log.message(logPort(message));
  }

  private final void trace(String message, Throwable t)
  {
    if (log.isTraceOn())
      log.trace(logPort(message), t);
  }

  /**
   * Example: port 5000 and "stop failed" give "[5000] stop failed".
   */
  private final String logPort(String message)
  {
    return new StringBuffer("[").append(port).append("] ").append(message).toString();
  }

  /**
   * Drains sendQ; when a one-second wait finds nothing and no sessions exist, it waits on
   * sessionLock until allocSession notifies or stop() interrupts.
   */
  private class Sender extends Thread
  {
    public Sender()
    {
      super(new StringBuffer("Sender:").append(DaspTunnel.this.port).toString());
    }

    public void run()
    {
      while (tunnel.isAlive)
      {
        try
        {
          DaspMsg msg;

          // wait up to a second for a message to send
          msg = (DaspMsg) tunnel.sendQ.dequeue(1000);

          if (msg != null)
          {
            send(msg);
            continue;
          }

          // block until there is a session
          synchronized (tunnel.sessionLock)
          {
            // If woken with still no sessions, the outer loop simply waits on the queue again.
            if (tunnel.byTunnelId.size() == 0)
            {
              tunnel.trace("Waiting for tunnel session", null);
              tunnel.sessionLock.wait();
              tunnel.trace("Tunnel session opened", null);
            }
          }
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
        catch (Exception e)
        {
          tunnel.trace(getName(), e);
        }
      }
    }

    /**
     * Queued messages are addressed by tunnel id in sessionId, and unknown ids are dropped.
     * Route-level challenge and welcome set up the client mapping, and a route welcome also ends
     * the opening phase; tunnel-level messages get the tunnel id as remoteId and update welcomed
     * or closed state. Every sent message then carries the client's own id as sessionId.
     */
    private final void send(DaspMsg msg) throws Exception
    {
      TunnelSession session = tunnel.lookup(msg.sessionId());

      if (session == null)
        return;

      session.update();

      if (msg.version() != 0)
      {
        if ((DaspMsg.CHALLENGE == msg.msgType()) || (DaspMsg.WELCOME == msg.msgType()))
        {
          if (msg.remoteId() > -1)
            tunnel.mapClientToServer(msg, session);

          if (DaspMsg.WELCOME == msg.msgType())
          {
            session.tune(msg);

            tunnel.sessionOpened(session);
          }
        }
        else if (DaspMsg.CLOSE == msg.msgType())
        {
          tunnel.closeSession(session);
        }
      }
      else
      {
        // A tunnel-level challenge that comes after the client's authenticate is answered by
        // forwarding that authenticate to the route with the challenger's id, not by sending it to
        // the client.
        if ((DaspMsg.CHALLENGE == msg.msgType())
            && (session.tunnelAuth != null))
        {
          session.tunnelAuth.setSessionId(msg.remoteId());

          session.route(session.tunnelAuth);

          return;
        }

        msg.setRemoteId(session.tunnelId);

        if (DaspMsg.CLOSE == msg.msgType())
          tunnel.closeSession(session);
        else if (DaspMsg.WELCOME == msg.msgType())
          session.tunnelWelcomed();
      }

      msg.setSessionId(session.clientId);

      if (session.trace) session.trace(false, msg);

      packet.setSocketAddress(session.clientAddr);
      packet.setLength(msg.encode(packet.getData()));

      tunnel.tunnelSocket.send(packet);

      Thread.sleep(1);
    }

    /**
     * Used only by the Sender thread, so reusing it across sends needs no locking.
     */
    private final DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);

    final DaspTunnel tunnel = DaspTunnel.this;
  }

  /**
   * Wakes every 30 seconds and closes sessions idle longer than their receive timeout, so a
   * session can outlive its timeout by up to 30 seconds.
   */
  private class Housekeeping extends Thread
  {
    public Housekeeping()
    {
      super(new StringBuffer("DaspTunnel.Housekeeping:").append(DaspTunnel.this.port).toString());
    }

    public void run()
    {
      while (tunnel.isAlive)
      {
        try
        {
          Thread.sleep(30000);

          TunnelSession[] sessions = tunnel.listSessions();
          // Builds a typed array container so trim() returns a TunnelSession[].
          Array toClose = new Array(TunnelSession.class);

          for (int i = 0; i < sessions.length; i++)
          {
            if (sessions[i].idletime() > sessions[i].receiveTimeout())
              toClose.add(sessions[i]);
          }

          if (toClose.size() > 0)
            tunnel.closeSessions((TunnelSession[]) toClose.trim());
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
        catch (Exception e)
        {
          DaspTunnel.log.error("Unexpected exception in dasp tunnel housekeeping", e);
        }
      }
    }

    final DaspTunnel tunnel = DaspTunnel.this;
  }

  /**
   * Matches a client's session by datagram source address and the client's id; equals and hashCode
   * both use the two fields, so it works as a HashMap key.
   */
  final static class ClientKey
  {
    public final int hashCode()
    {
      final int prime = 31;
      int result = 1;
      result = prime * result + sessionId;
      result = prime * result + ((sockAddr == null) ? 0 : sockAddr.hashCode());
      return result;
    }

    /**
     * The cast throws ClassCastException for a non-inet SocketAddress.
     */
    public ClientKey(SocketAddress sockAddr, int sessionId)
    {
      this((InetSocketAddress) sockAddr, sessionId);
    }

    public ClientKey(InetSocketAddress sockAddr, int sessionId)
    {
      this.sockAddr = sockAddr;
      this.sessionId = sessionId;
    }

    public final boolean equals(Object o)
    {
      if (this == o)
        return true;

      if (o == null)
        return false;

      if (getClass() != o.getClass())
        return false;

      final ClientKey other = (ClientKey) o;

      if (sessionId != other.sessionId)
        return false;
      if (sockAddr == null)
      {
        if (other.sockAddr != null)
          return false;
      }
      else if (!sockAddr.equals(other.sockAddr))
        return false;

      return true;
    }

    @Override
    public final String toString()
    {
      return new StringBuffer("{").append(sockAddr).append(", 0x").append(TextUtil.intToHexString(sessionId)).append('}').toString();
    }

    public final InetSocketAddress sockAddr;
    public final int sessionId;
  }

  private static final Log log = Log.getLog("sedona.dasp.tunnel");

  private final BDaspTunnel service;

  final Random rand;

  Object       sessionLock;
  HashMap      opening;
  IntHashMap   byTunnelId;
  HashMap      byClient;

  private final Queue  sendQ;
  private volatile boolean  isAlive;
  private Thread       thread;
  private int          port;
  private DatagramSocket tunnelSocket;
  private Sender       sender;
  private Housekeeping     housekeeping;

  private BTraceSettings     traceSettings;

}
