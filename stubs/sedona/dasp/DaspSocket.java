// Stand-in for the device framework's sedona.dasp.DaspSocket: DASP sessions multiplexed over socket interfaces.
package sedona.dasp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

/**
 * DaspSocket holds the sessions of one or more interfaces.  A socket with
 * an acceptor also answers hellos and discovery requests (the device side).
 * The queuing mode is kept as given.
 */
public class DaspSocket
{

////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////

  /**
   * Open a socket on a UDP port (-1 for any free port).
   */
  public static DaspSocket open(int port, DaspAcceptor acceptor, int queuingMode)
    throws IOException
  {
    DaspSocket s = new DaspSocket(acceptor, queuingMode);
    s.addInterface(new DefaultDaspSocketInterface(port));
    return s;
  }

  /**
   * A socket without interfaces; the subclass or caller adds them.
   */
  protected DaspSocket(DaspAcceptor acceptor, int queuingMode)
  {
    this.acceptor = acceptor;
    this.queuingMode = queuingMode;
    housekeeping = new Thread("DaspSocket.Housekeeping")
    {
      public void run()
      {
        while (!closed)
        {
          try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
          DaspSession[] s = sessions();
          long now = ticks();
          for (int i=0; i<s.length; ++i) s[i].housekeeping(now);
          synchronized (opening)
          {
            for (Iterator it = opening.values().iterator(); it.hasNext(); )
            {
              DaspSession o = (DaspSession)it.next();
              if (now - o.lastReceive() > 30000L) { it.remove(); o.closed(-1); }
            }
          }
        }
      }
    };
    housekeeping.setDaemon(true);
    housekeeping.start();
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public int queuingMode() { return queuingMode; }

  public DaspAcceptor acceptor() { return acceptor; }

  /**
   * The local UDP port of the first interface that has one, or -1.
   */
  public int port()
  {
    DaspSocketInterface[] ifs = interfaces();
    for (int i=0; i<ifs.length; ++i)
      if (ifs[i] instanceof DefaultDaspSocketInterface)
        return ((DefaultDaspSocketInterface)ifs[i]).port();
    return -1;
  }

  public void addInterface(DaspSocketInterface iface)
  {
    synchronized (ifaces) { ifaces.add(iface); }
    iface.start(this);
  }

  public void removeInterface(DaspSocketInterface iface)
  {
    synchronized (ifaces) { ifaces.remove(iface); }
    iface.stop();
  }

  public DaspSocketInterface[] interfaces()
  {
    synchronized (ifaces)
    {
      return (DaspSocketInterface[])ifaces.toArray(new DaspSocketInterface[ifaces.size()]);
    }
  }

  public DaspSession[] sessions()
  {
    synchronized (sessions)
    {
      return (DaspSession[])sessions.values().toArray(new DaspSession[sessions.size()]);
    }
  }

  public boolean isClosed() { return closed; }

////////////////////////////////////////////////////////////////
// Client side
////////////////////////////////////////////////////////////////

  public DaspSession connect(InetAddress addr, int port, String username, String password)
    throws Exception
  {
    return connect(addr, port, username, password, null);
  }

  /**
   * Open a session to addr:port; throws DaspException if the remote end
   * refuses (228 when the user does not authenticate).
   */
  public DaspSession connect(InetAddress addr, int port, String username, String password, Hashtable options)
    throws Exception
  {
    if (closed) throw new IOException("DaspSocket closed");
    DaspSocketInterface iface = null;
    DaspSocketInterface[] ifs = interfaces();
    for (int i=0; iface == null && i<ifs.length; ++i)
      if (ifs[i] != null && ifs[i].isOpen() && ifs[i].routes(addr, port)) iface = ifs[i];
    if (iface == null) throw new IOException("No interface routes to " + addr + ":" + port);

    Hashtable ht = new Hashtable();
    if (options != null) ht.putAll(options);
    ht.put("dasp.username", username == null ? "" : username);
    ht.put("dasp.password", password == null ? "" : password);

    DaspSession s;
    synchronized (sessions)
    {
      s = createDaspSession(iface, allocId(), addr, port, true, ht);
      s.socket = this;
      sessions.put(new Integer(s.id), s);
    }
    try
    {
      s.connect();
    }
    catch (Exception e)
    {
      s.closed(-1);
      throw e;
    }
    return s;
  }

  /**
   * Make the session object; subclasses change how a session connects.
   */
  protected DaspSession createDaspSession(DaspSocketInterface iface, int sessionId, InetAddress addr,
                                          int port, boolean clientInitiated, Hashtable options)
  {
    return new DaspSession(iface, sessionId, addr, port, clientInitiated, options);
  }

////////////////////////////////////////////////////////////////
// Discovery
////////////////////////////////////////////////////////////////

  /**
   * Where discovery requests go: the group named by the system property
   * "sedona.dasp.discovery" (or "sedona.dasp.discovery6"), else the
   * all-nodes multicast group.
   */
  protected InetAddress getDiscoveryAddress(boolean ipv6)
  {
    String name = ipv6 ? System.getProperty("sedona.dasp.discovery6", "::1")
                       : System.getProperty("sedona.dasp.discovery", "127.0.0.1");
    try { return InetAddress.getByName(name); }
    catch (IOException e) { throw new IllegalStateException(e.toString()); }
  }

  /**
   * Send a discover request out of every interface; answers are
   * collected into discovered().
   */
  public void discover(int targetPort, boolean ipv6)
  {
    synchronized (found) { found.clear(); }
    DaspMsg m = new DaspMsg();
    m.setMsgType(DaspMsg.DISCOVER);
    byte[] buf = new byte[64];
    int len = m.encode(buf);
    InetAddress to = getDiscoveryAddress(ipv6);
    DaspSocketInterface[] ifs = interfaces();
    for (int i=0; i<ifs.length; ++i)
    {
      if (ifs[i] == null || !ifs[i].isOpen()) continue;
      try { ifs[i].send(new DatagramPacket(buf, len, to, targetPort)); }
      catch (IOException e) {}
    }
  }

  /**
   * The devices that answered the last discover.
   */
  public InetSocketAddress[] discovered()
  {
    synchronized (found)
    {
      return (InetSocketAddress[])found.toArray(new InetSocketAddress[found.size()]);
    }
  }

////////////////////////////////////////////////////////////////
// Close
////////////////////////////////////////////////////////////////

  public void close()
  {
    if (closed) return;
    closed = true;
    DaspSession[] s = sessions();
    for (int i=0; i<s.length; ++i) s[i].close();
    DaspSocketInterface[] ifs = interfaces();
    for (int i=0; i<ifs.length; ++i)
      if (ifs[i] != null) ifs[i].stop();
    housekeeping.interrupt();
  }

  void removeSession(DaspSession s)
  {
    synchronized (sessions)
    {
      if (sessions.get(new Integer(s.id)) == s) sessions.remove(new Integer(s.id));
    }
    synchronized (opening)
    {
      opening.values().remove(s);
    }
  }

////////////////////////////////////////////////////////////////
// Receive
////////////////////////////////////////////////////////////////

  /**
   * A packet from one of the interfaces' readers.
   */
  void received(DaspSocketInterface iface, DatagramPacket p)
  {
    DaspMsg m;
    try { m = DaspMsg.decode(p); }
    catch (IOException e) { return; }

    if (m.version() != 0)
    {
      switch (m.msgType())
      {
        case DaspMsg.HELLO:
          if (acceptor != null) hello(iface, p, m);
          return;
        case DaspMsg.DISCOVER:
          if (acceptor != null) discovered(iface, p);
          return;
        case DaspMsg.DISCOVERED:
          synchronized (found) { found.add(new InetSocketAddress(p.getAddress(), p.getPort())); }
          return;
      }
    }

    DaspSession s;
    synchronized (sessions) { s = (DaspSession)sessions.get(new Integer(m.sessionId())); }
    if (s == null) return;
    if (!s.clientInitiated && m.version() != 0 && m.msgType() == DaspMsg.AUTHENTICATE)
      authenticate(s, m);
    else
      s.received(m);
  }

  private void discovered(DaspSocketInterface iface, DatagramPacket p)
  {
    DaspMsg r = new DaspMsg();
    r.setMsgType(DaspMsg.DISCOVERED);
    byte[] buf = new byte[64];
    int len = r.encode(buf);
    try { iface.send(new DatagramPacket(buf, len, p.getAddress(), p.getPort())); }
    catch (IOException e) {}
  }

  /**
   * A hello: open a session (or find the one this hello repeats) and
   * challenge the client.
   */
  private void hello(DaspSocketInterface iface, DatagramPacket p, DaspMsg m)
  {
    if (m.remoteId() < 0 || closed) return;
    String key = p.getAddress().getHostAddress() + ":" + p.getPort() + ":" + m.remoteId();
    DaspSession s;
    synchronized (opening)
    {
      s = (DaspSession)opening.get(key);
      if (s == null)
      {
        synchronized (sessions)
        {
          s = createDaspSession(iface, allocId(), p.getAddress(), p.getPort(), false, null);
          s.socket = this;
          s.remoteId = m.remoteId();
          s.nonce = new byte[8];
          rand.nextBytes(s.nonce);
          sessions.put(new Integer(s.id), s);
        }
        opening.put(key, s);
        DaspMsg c = new DaspMsg();
        c.setMsgType(DaspMsg.CHALLENGE);
        c.setSessionId(s.remoteId);
        c.setRemoteId(s.id);
        c.setNonce(s.nonce);
        s.challenge = c;
      }
    }
    s.received(m);
    try { s.send(s.challenge); } catch (IOException e) {}
  }

  /**
   * The client's answer to the challenge: welcome it, or close with 228.
   */
  private void authenticate(DaspSession s, DaspMsg m)
  {
    s.received(m);
    if (s.isOpen())
    {
      // a repeated authenticate: the welcome was lost
      try { s.send(welcome(s)); } catch (IOException e) {}
      return;
    }
    if (s.nonce == null) return;

    boolean ok = false;
    try
    {
      byte[] cred = m.username() == null ? null : acceptor.credentials(m.username());
      if (cred != null && m.digest() != null)
      {
        MessageDigest md = MessageDigest.getInstance(s.challenge.digestAlgorithm());
        md.update(cred);
        md.update(s.nonce);
        ok = MessageDigest.isEqual(md.digest(), m.digest());
      }
    }
    catch (Exception e)
    {
      ok = false;
    }

    if (!ok)
    {
      s.close(228);
      return;
    }
    synchronized (opening) { opening.values().remove(s); }
    s.username = m.username();
    s.opened(m);
    try { s.send(welcome(s)); } catch (IOException e) {}
    acceptor.accepted(s);
  }

  private DaspMsg welcome(DaspSession s)
  {
    DaspMsg w = new DaspMsg();
    w.setMsgType(DaspMsg.WELCOME);
    w.setSessionId(s.remoteId);
    w.setRemoteId(s.id);
    w.setReceiveTimeout(s.receiveTimeout());
    w.setIdealMax(s.idealMax());
    w.setAbsMax(s.absMax());
    w.setReceiveMax(s.localReceiveMax());
    return w;
  }

  private int allocId()
  {
    while (true)
    {
      int id = rand.nextInt(0xffff);
      if (sessions.get(new Integer(id)) == null) return id;
    }
  }

  static long ticks()
  {
    return sedona.Env.ticks();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final DaspAcceptor acceptor;
  private final int queuingMode;
  private final ArrayList ifaces = new ArrayList();
  private final HashMap sessions = new HashMap();
  private final HashMap opening = new HashMap();
  private final ArrayList found = new ArrayList();
  private final Thread housekeeping;
  private final Random rand = new SecureRandom();
  private volatile boolean closed;
}
