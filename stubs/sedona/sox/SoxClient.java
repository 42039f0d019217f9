// Stand-in for the device framework's sedona.sox.SoxClient: requests to a device app over one DASP session.
package sedona.sox;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import sedona.Buf;
import sedona.Link;
import sedona.Schema;
import sedona.Slot;
import sedona.Type;
import sedona.Value;
import sedona.dasp.DaspSession;
import sedona.dasp.DaspSocket;

/**
 * SoxClient talks to the device in this replacement's own encoding: each
 * DASP datagram is u1 command, u1 reply number, then the body (numbers and
 * strings as sedona.Buf writes them).  The device answers with the upper
 * case command, or '!' and an error string; events come as 'E' with reply
 * number 0xff.  Requests:
 * <pre>
 *   v version      -> str platformId, u1 n, (str kit, i4 checksum, str version)*, u2 n, (str key, str val)*
 *   y schema       -> the schema (Schema.encodeBinary)
 *   c u2 id        -> str type qname ("" if none), component state (all)
 *   r u2 id, u1 slot                    -> value
 *   w u2 id, u1 slot, u1 typeId, value
 *   i u2 id, u1 slot, u1 typeId (0 = no argument), value
 *   a u2 parent, str type, str name, u1 n, (u1 typeId, value)*  -> u2 id
 *   d u2 id;  n u2 id, str name;  o u2 id, u2 n, u2 ids
 *   l / u      u2 from comp, u1 from slot, u2 to comp, u1 to slot
 *   s u1 mask, u2 n, u2 ids             -> u2 n, (u2 id, state)*
 *   x u1 mask, u2 n, u2 ids;  t u1 on (all tree events)
 *   q str type qname                    -> u2 n, u2 ids
 *   h u2 id (pstore file)               -> i4 len, bytes
 *   g str uri, headers                  -> i4 len, bytes, headers
 *   p str uri, headers, i4 len, bytes;  m str from, str to
 *   event: E u2 id, state
 * </pre>
 * Headers are u1 n, (str key, str value)*.
 */
public class SoxClient
  implements ISoxComm
{

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public SoxClient(DaspSocket socket, InetAddress addr, int port, String username, String password)
  {
    this.socket = socket;
    this.addr = addr;
    this.port = port;
    this.username = username;
    this.password = password;
  }

////////////////////////////////////////////////////////////////
// Connection
////////////////////////////////////////////////////////////////

  public void connect()
    throws Exception
  {
    connect(null);
  }

  /**
   * Open the DASP session; options go to the session (may be null).
   */
  public void connect(Hashtable options)
    throws Exception
  {
    synchronized (this)
    {
      if (!closed) return;
      session = socket.connect(addr, port, username, password, options);
      synchronized (cache) { cache.clear(); }
      schema = null;
      closed = false;
    }
    Thread t = new Thread("SoxClient:" + addr + ":" + port)
    {
      public void run() { receiveLoop(session); }
    };
    t.setDaemon(true);
    t.start();
  }

  public boolean isClosed() { return closed; }

  public DaspSession session() { return session; }

  public void close()
  {
    synchronized (this)
    {
      if (closed) return;
      closed = true;
    }
    if (session != null) session.close();
    synchronized (pending)
    {
      for (int i=0; i<pending.length; ++i)
      {
        if (pending[i] != null) pending[i].done(null);
        pending[i] = null;
      }
    }
    Listener[] ls;
    synchronized (listeners) { ls = (Listener[])listeners.toArray(new Listener[listeners.size()]); }
    for (int i=0; i<ls.length; ++i)
    {
      try { ls[i].soxClientClosed(this); }
      catch (Exception e) { e.printStackTrace(); }
    }
  }

  public void addListener(Listener l)
  {
    synchronized (listeners) { if (!listeners.contains(l)) listeners.add(l); }
  }

  public void removeListener(Listener l)
  {
    synchronized (listeners) { listeners.remove(l); }
  }

  /**
   * Told when the client closes, by either end.
   */
  public static interface Listener
  {
    public void soxClientClosed(SoxClient client);
  }

////////////////////////////////////////////////////////////////
// Reads
////////////////////////////////////////////////////////////////

  public VersionInfo readVersion()
    throws Exception
  {
    Buf r = request('v', new Buf());
    VersionInfo v = new VersionInfo();
    v.platformId = r.str();
    v.kits = new KitVersion[r.u1()];
    for (int i=0; i<v.kits.length; ++i)
    {
      String name = r.str();
      int checksum = r.i4();
      v.kits[i] = new KitVersion(name, checksum, new sedona.util.Version(r.str()));
    }
    v.props = readHeaders(r);
    return v;
  }

  /**
   * The device's schema, loaded from the local kit manifests; throws
   * Schema.MissingKitManifestException if some are not installed.
   */
  public Schema readSchema()
    throws Exception
  {
    Schema s = schema;
    if (s != null) return s;
    s = Schema.decodeBinary(request('y', new Buf()));
    schema = s;
    return s;
  }

  public SoxComponent loadApp()
    throws Exception
  {
    return load(0);
  }

  /**
   * The component of that id, or null if the device has none.
   */
  public SoxComponent load(int id)
    throws Exception
  {
    synchronized (cache)
    {
      SoxComponent c = (SoxComponent)cache.get(new Integer(id));
      if (c != null) return c;
    }
    Schema s = readSchema();
    Buf req = new Buf();
    req.u2(id);
    Buf r = request('c', req);
    String qname = r.str();
    if (qname.length() == 0) return null;
    Type t = s.type(qname);
    if (t == null) throw new SoxException("Unknown type " + qname);
    SoxComponent c = new SoxComponent(this, t, id);
    c.decodeState(r, new ArrayList());
    synchronized (cache)
    {
      SoxComponent old = (SoxComponent)cache.get(new Integer(id));
      if (old != null) return old;
      cache.put(new Integer(id), c);
    }
    return c;
  }

  public SoxComponent[] load(int[] ids)
    throws Exception
  {
    SoxComponent[] r = new SoxComponent[ids.length];
    for (int i=0; i<ids.length; ++i) r[i] = load(ids[i]);
    return r;
  }

  public Value readProp(SoxComponent c, Slot slot)
    throws Exception
  {
    Buf req = new Buf();
    req.u2(c.id());
    req.u1(slot.id);
    Value v = Value.decodeBinary(slot.valueTypeId(), request('r', req));
    c.set(slot, v);
    return v;
  }

  /**
   * The components whose type is or extends t.
   */
  public SoxComponent[] queryService(Type t)
    throws Exception
  {
    Buf req = new Buf();
    req.str(t.qname);
    Buf r = request('q', req);
    int[] ids = new int[r.u2()];
    for (int i=0; i<ids.length; ++i) ids[i] = r.u2();
    return load(ids);
  }

  /**
   * The reserved bytes of a pstore file component.
   */
  public Buf readPstoreFile(SoxComponent c)
    throws Exception
  {
    Buf req = new Buf();
    req.u2(c.id());
    Buf r = request('h', req);
    return new Buf(r.read(r.i4()));
  }

////////////////////////////////////////////////////////////////
// Writes
////////////////////////////////////////////////////////////////

  public void write(SoxComponent c, Slot slot, Value v)
    throws Exception
  {
    Buf req = new Buf();
    req.u2(c.id());
    req.u1(slot.id);
    encodeValue(req, v);
    request('w', req);
    c.set(slot, v);
  }

  public void invoke(SoxComponent c, Slot slot, Value arg)
    throws Exception
  {
    Buf req = new Buf();
    req.u2(c.id());
    req.u1(slot.id);
    encodeValue(req, arg);
    request('i', req);
  }

  /**
   * Add a component; config holds the values of type's config
   * properties in order (null entries keep the default).
   */
  public SoxComponent add(SoxComponent parent, Type type, String name, Value[] config)
    throws Exception
  {
    Buf req = new Buf();
    req.u2(parent.id());
    req.str(type.qname);
    req.str(name);
    int n = config == null ? 0 : config.length;
    req.u1(n);
    for (int i=0; i<n; ++i) encodeValue(req, config[i]);
    Buf r = request('a', req);
    return load(r.u2());
  }

  public void delete(SoxComponent c)
    throws Exception
  {
    Buf req = new Buf();
    req.u2(c.id());
    request('d', req);
    forget(c.id());
  }

  public void rename(SoxComponent c, String name)
    throws Exception
  {
    Buf req = new Buf();
    req.u2(c.id());
    req.str(name);
    request('n', req);
  }

  public void reorder(SoxComponent parent, int[] childIds)
    throws Exception
  {
    Buf req = new Buf();
    req.u2(parent.id());
    req.u2(childIds.length);
    for (int i=0; i<childIds.length; ++i) req.u2(childIds[i]);
    request('o', req);
  }

  public void link(Link link)
    throws Exception
  {
    request('l', encodeLink(link));
  }

  public void unlink(Link link)
    throws Exception
  {
    request('u', encodeLink(link));
  }

////////////////////////////////////////////////////////////////
// Subscriptions
////////////////////////////////////////////////////////////////

  public void subscribe(SoxComponent c, int mask)
    throws Exception
  {
    subscribe(new SoxComponent[] { c }, mask);
  }

  /**
   * Subscribe to the mask's events of each component; the current state
   * comes back at once and each component's listener is told.
   */
  public void subscribe(SoxComponent[] cs, int mask)
    throws Exception
  {
    Buf req = new Buf();
    req.u1(mask & SoxComponent.ALL);
    req.u2(cs.length);
    for (int i=0; i<cs.length; ++i) req.u2(cs[i].id());
    Buf r = request('s', req);
    int n = r.u2();
    for (int i=0; i<n; ++i)
    {
      int id = r.u2();
      SoxComponent c = cached(id);
      for (int j=0; c == null && j<cs.length; ++j) if (cs[j].id() == id) c = cs[j];
      c.subscription |= mask & SoxComponent.ALL;
      apply(c, r);
    }
  }

  public void unsubscribe(SoxComponent c, int mask)
    throws Exception
  {
    unsubscribe(new SoxComponent[] { c }, mask);
  }

  public void unsubscribe(SoxComponent[] cs, int mask)
    throws Exception
  {
    Buf req = new Buf();
    req.u1(mask & SoxComponent.ALL);
    req.u2(cs.length);
    for (int i=0; i<cs.length; ++i)
    {
      req.u2(cs[i].id());
      cs[i].subscription &= ~mask;
    }
    request('x', req);
  }

  public void subscribeToAllTreeEvents()
    throws Exception
  {
    Buf req = new Buf();
    req.u1(1);
    request('t', req);
  }

  public void unsubscribeToAllTreeEvents()
    throws Exception
  {
    Buf req = new Buf();
    req.u1(0);
    request('t', req);
  }

////////////////////////////////////////////////////////////////
// Files
////////////////////////////////////////////////////////////////

  /**
   * Read the device file at uri into file; returns the device's headers.
   */
  public Properties getFile(String uri, SoxFile file, Properties headers, TransferListener listener)
    throws Exception
  {
    Buf req = new Buf();
    req.str(uri);
    writeHeaders(req, headers);
    Buf r = request('g', req);
    byte[] b = r.read(r.i4());
    Properties props = readHeaders(r);
    file.write(b);
    if (listener != null) listener.progress(b.length, b.length);
    return props;
  }

  /**
   * Write file to the device file at uri.
   */
  public Properties putFile(String uri, SoxFile file, Properties headers, TransferListener listener)
    throws Exception
  {
    byte[] b = file.read();
    Buf req = new Buf();
    req.str(uri);
    writeHeaders(req, headers);
    req.i4(b.length);
    req.write(b, 0, b.length);
    Buf r = request('p', req);
    if (listener != null) listener.progress(b.length, b.length);
    return readHeaders(r);
  }

  public void renameFile(String from, String to)
    throws Exception
  {
    Buf req = new Buf();
    req.str(from);
    req.str(to);
    request('m', req);
  }

////////////////////////////////////////////////////////////////
// Requests
////////////////////////////////////////////////////////////////

  /**
   * Send a request and wait for its response; '!' responses throw.
   */
  private Buf request(char cmd, Buf body)
    throws Exception
  {
    DaspSession s = session;
    if (closed || s == null) throw new SoxException("SoxClient is closed");
    Pending p = new Pending();
    int replyNum;
    synchronized (pending)
    {
      replyNum = -1;
      for (int i=0; replyNum < 0 && i<pending.length; ++i)
      {
        int x = (nextReply + i) % pending.length;
        if (pending[x] == null) replyNum = x;
      }
      if (replyNum < 0) throw new SoxException("Too many outstanding requests");
      pending[replyNum] = p;
      nextReply = (replyNum + 1) % pending.length;
    }
    try
    {
      Buf req = new Buf();
      req.u1(cmd);
      req.u1(replyNum);
      byte[] b = body.trim();
      req.write(b, 0, b.length);
      s.send(req.trim());

      Buf r = p.await(s.receiveTimeout() + 5000L);
      if (r == null)
      {
        if (closed) throw new SoxException("SoxClient closed");
        throw new SoxException("No response to '" + cmd + "' request");
      }
      int rc = r.u1();
      r.u1();
      if (rc == '!') throw new SoxException(r.str());
      if (rc != Character.toUpperCase(cmd)) throw new SoxException("Unexpected response '" + (char)rc + "' to '" + cmd + "'");
      return r;
    }
    finally
    {
      synchronized (pending) { if (pending[replyNum] == p) pending[replyNum] = null; }
    }
  }

  private void receiveLoop(DaspSession s)
  {
    while (!closed && session == s)
    {
      byte[] data;
      try { data = s.receive(1000); }
      catch (InterruptedException e) { return; }
      if (data == null)
      {
        if (s.isClosed()) { close(); return; }
        continue;
      }
      if (data.length < 2) continue;
      try
      {
        int cmd = data[0] & 0xff;
        int replyNum = data[1] & 0xff;
        if (cmd == 'E' && replyNum == 0xff)
        {
          Buf r = new Buf(data);
          r.seek(2);
          event(r);
          continue;
        }
        Pending p;
        synchronized (pending) { p = replyNum < pending.length ? pending[replyNum] : null; }
        if (p != null) p.done(new Buf(data));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private void event(Buf r)
  {
    SoxComponent c = cached(r.u2());
    if (c != null) apply(c, r);
  }

  /**
   * Apply a state to a component, drop removed children from the cache
   * and tell the listener.
   */
  private void apply(SoxComponent c, Buf r)
  {
    ArrayList removed = new ArrayList();
    int mask = c.decodeState(r, removed);
    for (int i=0; i<removed.size(); ++i) forget(((Integer)removed.get(i)).intValue());
    c.fireChanged(mask);
  }

  private SoxComponent cached(int id)
  {
    synchronized (cache) { return (SoxComponent)cache.get(new Integer(id)); }
  }

  private void forget(int id)
  {
    SoxComponent c;
    synchronized (cache) { c = (SoxComponent)cache.get(new Integer(id)); }
    if (c == null) return;
    int[] kids = c.childIds();
    for (int i=0; i<kids.length; ++i) forget(kids[i]);
    synchronized (cache) { cache.remove(new Integer(id)); }
  }

  static class Pending
  {
    synchronized void done(Buf r)
    {
      resp = r;
      done = true;
      notifyAll();
    }

    synchronized Buf await(long timeout)
      throws InterruptedException
    {
      long until = System.currentTimeMillis() + timeout;
      while (!done)
      {
        long left = until - System.currentTimeMillis();
        if (left <= 0) return null;
        wait(left);
      }
      return resp;
    }

    Buf resp;
    boolean done;
  }

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  /** u1 type id (0 for null), then the value. */
  public static void encodeValue(Buf out, Value v)
  {
    if (v == null) { out.u1(0); return; }
    out.u1(v.typeId());
    v.encodeBinary(out);
  }

  /** Read what encodeValue wrote; null for none. */
  public static Value decodeValue(Buf in)
  {
    int typeId = in.u1();
    return typeId == 0 ? null : Value.decodeBinary(typeId, in);
  }

  public static Buf encodeLink(Link link)
  {
    Buf b = new Buf();
    b.u2(link.fromCompId);
    b.u1(link.fromSlotId);
    b.u2(link.toCompId);
    b.u1(link.toSlotId);
    return b;
  }

  public static void writeHeaders(Buf out, Properties props)
  {
    int n = props == null ? 0 : props.size();
    out.u1(n);
    if (n == 0) return;
    for (Enumeration e = props.propertyNames(); e.hasMoreElements(); )
    {
      String k = (String)e.nextElement();
      out.str(k);
      out.str(props.getProperty(k));
    }
  }

  public static Properties readHeaders(Buf in)
  {
    Properties p = new Properties();
    int n = in.u1();
    for (int i=0; i<n; ++i)
    {
      String k = in.str();
      p.setProperty(k, in.str());
    }
    return p;
  }

  public String toString()
  {
    return "SoxClient " + username + "@" + addr + ":" + port;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public final DaspSocket socket;
  public final InetAddress addr;
  public final int port;
  final String username;
  final String password;
  private volatile DaspSession session;
  private volatile boolean closed = true;
  private volatile Schema schema;
  private final HashMap cache = new HashMap();
  private final ArrayList listeners = new ArrayList();
  private final Pending[] pending = new Pending[255];
  private int nextReply;
}
