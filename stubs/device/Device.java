// Stand-in for the device: a UDP server on loopback holding an app loaded from a .sax (or .sab) file, answering the DASP handshake and SoxClient requests.
package device;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import sedona.Buf;
import sedona.Component;
import sedona.Link;
import sedona.Long;
import sedona.Slot;
import sedona.Str;
import sedona.Type;
import sedona.Value;
import sedona.dasp.DaspAcceptor;
import sedona.dasp.DaspSession;
import sedona.dasp.DaspSocket;
import sedona.dasp.DefaultDaspSocketInterface;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;
import sedona.offline.OfflineLink;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.xml.XParser;

/**
 * Device holds an app and serves it to SoxClients (see SoxClient for the
 * requests).  Users and their digests are the app's sys::User components
 * (name = user name, cred = SHA-1 of "user:password").
 * <p>
 * Settings (system properties): device.port (default 1876), device.host
 * (bind address, default 127.0.0.1), device.dir (the file folder, default
 * the folder beside the app named as the app without extension),
 * device.platformId (else the id in the folder's platform.par).
 * <p>
 * Files in the folder: "m:name" is manifests/name ("m:m.zip" is built from
 * manifests/*.xml when there is no such file), "p:" is platform.par, any
 * other uri is the path under the folder; pstore files are regions
 * (resvOffset, resvSize) of pstore.dat.
 * <p>
 * Actions that do something: App.save (writes the app file), App and
 * PlatformService restart/reboot (reload the app file, closing every
 * session), App.quit (stop), PstoreFile.clear, PstoreService.validateAll,
 * DateTimeService.setSysClock.
 */
public class Device
  implements DaspAcceptor
{

////////////////////////////////////////////////////////////////
// Main
////////////////////////////////////////////////////////////////

  /**
   * Args: app file [port].
   */
  public static void main(String[] args)
    throws Exception
  {
    if (args.length < 1)
    {
      System.out.println("usage: device.Device <app.sax> [port]");
      return;
    }
    int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("device.port", 1876).intValue();
    Device d = new Device(new File(args[0]), port);
    d.start();
    System.out.println("Device " + d.appFile + " on " + d.bindAddr.getHostAddress() + ":" + d.port() + ", files in " + d.dir);
    d.waitStopped();
  }

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public Device(File appFile, int port)
    throws Exception
  {
    this(appFile, port, System.getProperty("device.dir") == null ? null : new File(System.getProperty("device.dir")));
  }

  /**
   * dir null means the folder beside the app named as the app.
   */
  public Device(File appFile, int port, File dir)
    throws Exception
  {
    this.appFile = appFile;
    this.requestedPort = port;
    String base = appFile.getName();
    if (base.lastIndexOf('.') > 0) base = base.substring(0, base.lastIndexOf('.'));
    this.dir = dir != null ? dir : new File(appFile.getAbsoluteFile().getParentFile(), base);
    this.bindAddr = InetAddress.getByName(System.getProperty("device.host", "127.0.0.1"));
  }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  public synchronized void start()
    throws Exception
  {
    if (socket != null) return;
    // The app is only decoded and held as data. A Sedona VM runs the app's components every cycle,
    // but this stub never executes them, so values change only through requests and actions.
    loadApp();
    socket = new DaspSocket(this, 14) {};
    socket.addInterface(new DefaultDaspSocketInterface(requestedPort, bindAddr));
    stopped = false;
  }

  public void stop()
  {
    DaspSocket s;
    synchronized (this)
    {
      s = socket;
      socket = null;
      stopped = true;
      notifyAll();
    }
    if (s != null) s.close();
  }

  public synchronized void waitStopped()
    throws InterruptedException
  {
    while (!stopped) wait();
  }

  public synchronized boolean isRunning() { return socket != null; }

  /** The UDP port the device listens on. */
  public int port() { DaspSocket s = socket; return s == null ? -1 : s.port(); }

  public OfflineApp app() { return app; }

  public File dir() { return dir; }

  public File appFile() { return appFile; }

  private void loadApp()
    throws Exception
  {
    InputStream in = new FileInputStream(appFile);
    try
    {
      app = appFile.getName().endsWith(".sab") ? OfflineApp.decodeAppBinary(in) : OfflineApp.decodeAppXml(appFile.getName(), in);
    }
    finally
    {
      in.close();
    }
    app.assignIds();
    ArrayList plats = find(app.schema.type("sys::PlatformService"));
    for (int i=0; i<plats.size(); ++i)
    {
      OfflineComponent p = (OfflineComponent)plats.get(i);
      p.set("platformId", Str.make(platformId()));
      p.set("platformVer", Str.make(System.getProperty("device.platformVer", "1.0")));
      // This value comes from this JVM's free memory, once per load, and is not refreshed
      // afterwards. A device reports its own memory instead.
      p.set("memAvailable", Long.make(Runtime.getRuntime().freeMemory()));
    }
  }

  private String platformId()
  {
    String id = System.getProperty("device.platformId");
    if (id != null) return id;
    File par = new File(dir, "platform.par");
    if (!par.exists()) return "";
    try
    {
      ZipInputStream in = new ZipInputStream(new FileInputStream(par));
      try
      {
        for (ZipEntry e; (e = in.getNextEntry()) != null; )
          if (e.getName().endsWith("platformManifest.xml"))
            return XParser.make(e.getName(), in).parse().get("id", "");
      }
      finally
      {
        in.close();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return "";
  }

////////////////////////////////////////////////////////////////
// DaspAcceptor
////////////////////////////////////////////////////////////////

  public byte[] credentials(String username)
  {
    synchronized (lock)
    {
      ArrayList users = find(app.schema.type("sys::User"));
      for (int i=0; i<users.size(); ++i)
      {
        OfflineComponent u = (OfflineComponent)users.get(i);
        if (!username.equals(u.name())) continue;
        byte[] cred = ((Buf)u.get("cred")).trim();
        return cred.length == 0 ? null : cred;
      }
      return null;
    }
  }

  public void accepted(DaspSession session)
  {
    Conn c = new Conn(session);
    synchronized (conns) { conns.add(c); }
    c.start();
  }

////////////////////////////////////////////////////////////////
// Connection
////////////////////////////////////////////////////////////////

  /**
   * One client: its subscriptions, a thread answering its requests and a
   * thread sending its events.
   */
  class Conn
    extends Thread
  {
    Conn(DaspSession session)
    {
      super("Device.Conn:" + session.host + ":" + session.port);
      setDaemon(true);
      this.session = session;
    }

    public void run()
    {
      Thread events = new Thread("Device.Events:" + session.port)
      {
        public void run() { sendEvents(); }
      };
      events.setDaemon(true);
      events.start();
      try
      {
        while (!session.isClosed())
        {
          byte[] req = session.receive(1000);
          if (req == null || req.length < 2) continue;
          session.send(handle(this, req));
        }
      }
      catch (Exception e)
      {
        if (!session.isClosed()) e.printStackTrace();
      }
      finally
      {
        session.close();
        synchronized (conns) { conns.remove(this); }
        synchronized (outbox) { outbox.notifyAll(); }
      }
    }

    void sendEvents()
    {
      while (!session.isClosed())
      {
        byte[] e;
        synchronized (outbox)
        {
          if (outbox.isEmpty())
          {
            try { outbox.wait(1000); } catch (InterruptedException x) { return; }
            continue;
          }
          e = (byte[])outbox.removeFirst();
        }
        try { session.send(e); }
        catch (Exception x) { return; }
      }
    }

    /** Queue an event if this client wants it. */
    void changed(OfflineComponent c, int mask)
    {
      Integer sub = (Integer)subs.get(new Integer(c.id()));
      int want = sub == null ? 0 : sub.intValue();
      if (allTree) want |= SoxComponent.TREE;
      mask &= want;
      if (mask == 0) return;
      Buf b = new Buf();
      b.u1('E');
      b.u1(0xff);
      b.u2(c.id());
      SoxComponent.encodeState(b, c, mask, c.links());
      synchronized (outbox)
      {
        outbox.add(b.trim());
        outbox.notifyAll();
      }
    }

    final DaspSession session;
    final HashMap subs = new HashMap();
    boolean allTree;
    final LinkedList outbox = new LinkedList();
  }

////////////////////////////////////////////////////////////////
// Requests
////////////////////////////////////////////////////////////////

  private byte[] handle(Conn conn, byte[] req)
  {
    Buf in = new Buf(req);
    int cmd = in.u1();
    int replyNum = in.u1();
    Buf out = new Buf();
    out.u1(Character.toUpperCase((char)cmd));
    out.u1(replyNum);
    try
    {
      synchronized (lock)
      {
        handle(conn, cmd, in, out);
      }
    }
    catch (Exception e)
    {
      out = new Buf();
      out.u1('!');
      out.u1(replyNum);
      out.str(e.getMessage() == null ? e.toString() : e.getMessage());
    }
    return out.trim();
  }

  private void handle(Conn conn, int cmd, Buf in, Buf out)
    throws Exception
  {
    switch (cmd)
    {
      case 'v':
        out.str(platformId());
        out.u1(app.schema.kits.length);
        for (int i=0; i<app.schema.kits.length; ++i)
        {
          out.str(app.schema.kits[i].name);
          out.i4(app.schema.kits[i].checksum);
          out.str(String.valueOf(app.schema.kits[i].version));
        }
        SoxClient.writeHeaders(out, null);
        return;

      case 'y':
        app.schema.encodeBinary(out);
        return;

      case 'c':
      {
        OfflineComponent c = app.lookup(in.u2());
        if (c == null) { out.str(""); return; }
        out.str(c.type.qname);
        SoxComponent.encodeState(out, c, SoxComponent.ALL, c.links());
        return;
      }

      case 'r':
      {
        OfflineComponent c = comp(in.u2());
        Slot s = prop(c, in.u1());
        c.get(s).encodeBinary(out);
        return;
      }

      case 'w':
      {
        OfflineComponent c = comp(in.u2());
        Slot s = prop(c, in.u1());
        Value v = SoxClient.decodeValue(in);
        if (v == null) throw new Exception("No value for " + s);
        c.set(s, v);
        changed(c, s.isConfig() ? SoxComponent.CONFIG : SoxComponent.RUNTIME);
        return;
      }

      case 'i':
      {
        OfflineComponent c = comp(in.u2());
        int id = in.u1();
        if (id >= c.type.slots.length || !c.type.slots[id].isAction()) throw new Exception("Not an action: " + id);
        action(c, c.type.slots[id], SoxClient.decodeValue(in));
        return;
      }

      case 'a':
      {
        OfflineComponent parent = comp(in.u2());
        Type t = app.schema.type(in.str());
        String name = in.str();
        if (t == null || t.isAbstract() || !t.isaComponent()) throw new Exception("Cannot add that type");
        String err = Component.checkName(name);
        if (err != null) throw new Exception("Invalid name '" + name + "': " + err);
        OfflineComponent c = new OfflineComponent(t, name);
        Slot[] config = t.configProps();
        int n = in.u1();
        for (int i=0; i<n; ++i)
        {
          Value v = SoxClient.decodeValue(in);
          if (v != null && i < config.length) c.set(config[i], v);
        }
        app.add(parent, c);
        app.assignIds();
        changed(parent, SoxComponent.TREE);
        out.u2(c.id());
        return;
      }

      case 'd':
      {
        OfflineComponent c = comp(in.u2());
        OfflineComponent parent = (OfflineComponent)c.getParent();
        ArrayList others = new ArrayList();
        ArrayList gone = new ArrayList();
        collect(c, gone);
        for (int i=0; i<gone.size(); ++i)
        {
          Link[] links = ((OfflineComponent)gone.get(i)).links();
          for (int j=0; j<links.length; ++j)
          {
            others.add(new Integer(links[j].fromCompId));
            others.add(new Integer(links[j].toCompId));
          }
        }
        app.remove(c);
        synchronized (conns)
        {
          for (int i=0; i<conns.size(); ++i)
            for (int j=0; j<gone.size(); ++j)
              ((Conn)conns.get(i)).subs.remove(new Integer(((Component)gone.get(j)).id()));
        }
        changed(parent, SoxComponent.TREE);
        for (int i=0; i<others.size(); ++i)
        {
          OfflineComponent o = app.lookup(((Integer)others.get(i)).intValue());
          if (o != null) changed(o, SoxComponent.LINKS);
        }
        return;
      }

      case 'n':
      {
        OfflineComponent c = comp(in.u2());
        String name = in.str();
        String err = Component.checkName(name);
        if (err != null) throw new Exception("Invalid name '" + name + "': " + err);
        Component[] sibs = c.getParent() == null ? new Component[0] : c.getParent().getChildren();
        for (int i=0; i<sibs.length; ++i)
          if (sibs[i] != c && name.equals(sibs[i].name())) throw new Exception("Duplicate name '" + name + "'");
        c.rename(name);
        changed(c, SoxComponent.TREE);
        return;
      }

      case 'o':
      {
        OfflineComponent c = comp(in.u2());
        int[] ids = new int[in.u2()];
        for (int i=0; i<ids.length; ++i) ids[i] = in.u2();
        app.reorder(c, ids);
        changed(c, SoxComponent.TREE);
        return;
      }

      case 'l':
      case 'u':
      {
        OfflineLink link = new OfflineLink(in.u2(), in.u1(), in.u2(), in.u1());
        if (cmd == 'l') app.addLink(link); else app.removeLink(link);
        changed(comp(link.fromCompId), SoxComponent.LINKS);
        changed(comp(link.toCompId), SoxComponent.LINKS);
        return;
      }

      case 's':
      {
        int mask = in.u1();
        int n = in.u2();
        Buf states = new Buf();
        int count = 0;
        for (int i=0; i<n; ++i)
        {
          OfflineComponent c = app.lookup(in.u2());
          if (c == null) continue;
          Integer old = (Integer)conn.subs.get(new Integer(c.id()));
          conn.subs.put(new Integer(c.id()), new Integer((old == null ? 0 : old.intValue()) | mask));
          states.u2(c.id());
          SoxComponent.encodeState(states, c, mask, c.links());
          count++;
        }
        out.u2(count);
        byte[] b = states.trim();
        out.write(b, 0, b.length);
        return;
      }

      case 'x':
      {
        int mask = in.u1();
        int n = in.u2();
        for (int i=0; i<n; ++i)
        {
          Integer id = new Integer(in.u2());
          Integer old = (Integer)conn.subs.get(id);
          if (old == null) continue;
          int left = old.intValue() & ~mask;
          if (left == 0) conn.subs.remove(id); else conn.subs.put(id, new Integer(left));
        }
        return;
      }

      case 't':
        conn.allTree = in.u1() != 0;
        return;

      case 'q':
      {
        Type t = app.schema.type(in.str());
        ArrayList found = t == null ? new ArrayList() : find(t);
        out.u2(found.size());
        for (int i=0; i<found.size(); ++i) out.u2(((Component)found.get(i)).id());
        return;
      }

      case 'h':
      {
        byte[] b = pstoreRegion(comp(in.u2()), null);
        out.i4(b.length);
        out.write(b, 0, b.length);
        return;
      }

      case 'g':
      {
        String uri = in.str();
        SoxClient.readHeaders(in);
        byte[] b = readFile(uri);
        out.i4(b.length);
        out.write(b, 0, b.length);
        Properties h = new Properties();
        h.setProperty("size", String.valueOf(b.length));
        SoxClient.writeHeaders(out, h);
        return;
      }

      case 'p':
      {
        File f = file(in.str());
        SoxClient.readHeaders(in);
        byte[] b = in.read(in.i4());
        f.getParentFile().mkdirs();
        FileOutputStream fout = new FileOutputStream(f);
        try { fout.write(b); } finally { fout.close(); }
        SoxClient.writeHeaders(out, null);
        return;
      }

      case 'm':
      {
        File from = file(in.str());
        File to = file(in.str());
        if (!from.exists()) throw new Exception("File not found: " + from.getName());
        to.getParentFile().mkdirs();
        if (to.exists()) to.delete();
        if (!from.renameTo(to)) throw new Exception("Cannot rename " + from.getName());
        return;
      }

      default:
        throw new Exception("Unknown request '" + (char)cmd + "'");
    }
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  private void action(OfflineComponent c, Slot action, Value arg)
    throws Exception
  {
    String q = action.qname;
    if (q.equals("sys::App.save"))
    {
      if (appFile.getName().endsWith(".sab")) app.encodeAppBinary(appFile);
      else app.encodeAppXml(appFile);
    }
    else if (q.equals("sys::App.restart") || q.equals("sys::App.reboot") ||
             q.equals("sys::PlatformService.restart") || q.equals("sys::PlatformService.reboot"))
    {
      // Restart and reboot here close the sessions and reload the app file inside the same
      // process. A device would restart its VM or reboot itself.
      later(false);
    }
    else if (q.equals("sys::App.quit"))
    {
      later(true);
    }
    else if (q.equals("pstore::PstoreFile.clear"))
    {
      pstoreRegion(c, new byte[0]);
    }
    else if (q.equals("pstore::PstoreService.validateAll"))
    {
      validatePstore(c);
    }
    else if (q.equals("datetime::DateTimeService.setSysClock"))
    {
      // In this stub the action only writes the service's own slots from the argument. No
      // operating system or hardware clock is set, as it would be on a device whose platform has a
      // clock.
      setClock(c, ((sedona.Long)arg).val);
    }
  }

  /**
   * DateTimeService clock: nanos since 2000-01-01 UTC, and the date and
   * time fields at utcOffset (month 1-based, dayOfWeek 0 = Sunday).
   */
  private void setClock(OfflineComponent c, long nanos)
  {
    java.util.Calendar cal = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
    cal.setTimeInMillis(946684800000L + nanos / 1000000L + c.getInt(c.slot("utcOffset")) * 1000L);
    c.set("nanos", sedona.Long.make(nanos));
    c.set("year", sedona.Short.make(cal.get(java.util.Calendar.YEAR)));
    c.set("month", sedona.Byte.make(cal.get(java.util.Calendar.MONTH) + 1));
    c.set("day", sedona.Byte.make(cal.get(java.util.Calendar.DAY_OF_MONTH)));
    c.set("hour", sedona.Byte.make(cal.get(java.util.Calendar.HOUR_OF_DAY)));
    c.set("minute", sedona.Byte.make(cal.get(java.util.Calendar.MINUTE)));
    c.set("second", sedona.Byte.make(cal.get(java.util.Calendar.SECOND)));
    c.set("dayOfWeek", sedona.Byte.make(cal.get(java.util.Calendar.DAY_OF_WEEK) - 1));
    changed(c, SoxComponent.RUNTIME);
  }

  /**
   * Restart (reload the app file, dropping every session) or quit, once
   * the response to the action has gone out.
   */
  private void later(final boolean quit)
  {
    Thread t = new Thread("Device.restart")
    {
      public void run()
      {
        try { Thread.sleep(200); } catch (InterruptedException e) {}
        if (quit) { Device.this.stop(); return; }
        Conn[] cs;
        synchronized (conns) { cs = (Conn[])conns.toArray(new Conn[conns.size()]); }
        for (int i=0; i<cs.length; ++i) cs[i].session.close();
        try { synchronized (lock) { loadApp(); } }
        catch (Exception e) { e.printStackTrace(); }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  /**
   * Status of each pstore file of the service: 0 ok, 1 bad size,
   * 2 bad offset (outside the service's size), 3 overlaps another.
   */
  private void validatePstore(OfflineComponent service)
  {
    int size = service.getInt(service.slot("size"));
    ArrayList files = new ArrayList();
    Type pf = app.schema.type("pstore::PstoreFile");
    collect(service, files);
    for (Iterator it = files.iterator(); it.hasNext(); )
      if (!((Component)it.next()).type.is(pf)) it.remove();
    for (int i=0; i<files.size(); ++i)
    {
      OfflineComponent f = (OfflineComponent)files.get(i);
      int off = f.getInt(f.slot("resvOffset")), len = f.getInt(f.slot("resvSize"));
      int status = 0;
      if (len <= 0) status = 1;
      else if (off < 0 || off + len > size) status = 2;
      for (int j=0; status == 0 && j<files.size(); ++j)
      {
        OfflineComponent g = (OfflineComponent)files.get(j);
        int o2 = g.getInt(g.slot("resvOffset")), l2 = g.getInt(g.slot("resvSize"));
        if (g != f && l2 > 0 && off < o2 + l2 && o2 < off + len) status = 3;
      }
      f.set("status", sedona.Byte.make(status));
      changed(f, SoxComponent.RUNTIME);
    }
  }

////////////////////////////////////////////////////////////////
// Files
////////////////////////////////////////////////////////////////

  /**
   * Read a pstore file's region of pstore.dat, or with clear non-null
   * zero it.
   */
  private byte[] pstoreRegion(OfflineComponent c, byte[] clear)
    throws Exception
  {
    Slot offSlot = c.slot("resvOffset"), sizeSlot = c.slot("resvSize");
    if (offSlot == null || sizeSlot == null) throw new Exception("Not a pstore file: " + c.name());
    int off = c.getInt(offSlot), len = c.getInt(sizeSlot);
    File f = new File(dir, "pstore.dat");
    if (clear != null)
    {
      dir.mkdirs();
      RandomAccessFile raf = new RandomAccessFile(f, "rw");
      try { raf.seek(off); raf.write(new byte[len]); } finally { raf.close(); }
      return clear;
    }
    if (!f.exists()) return new byte[0];
    RandomAccessFile raf = new RandomAccessFile(f, "r");
    try
    {
      int n = (int)Math.max(0, Math.min(len, raf.length() - off));
      byte[] b = new byte[n];
      raf.seek(off);
      raf.readFully(b);
      return b;
    }
    finally
    {
      raf.close();
    }
  }

  private byte[] readFile(String uri)
    throws Exception
  {
    File f = file(uri);
    if (!f.exists() && uri.equals("m:m.zip")) return manifestZip();
    if (!f.isFile()) throw new Exception("File not found: " + uri);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = new FileInputStream(f);
    try { sedona.util.FileUtil.pipe(in, out); } finally { in.close(); }
    return out.toByteArray();
  }

  /** Every manifests/*.xml in one zip. */
  private byte[] manifestZip()
    throws Exception
  {
    File[] xs = new File(dir, "manifests").listFiles();
    if (xs == null) throw new Exception("File not found: m:m.zip");
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ZipOutputStream zout = new ZipOutputStream(bout);
    for (int i=0; i<xs.length; ++i)
    {
      if (!xs[i].getName().endsWith(".xml")) continue;
      zout.putNextEntry(new ZipEntry(xs[i].getName()));
      InputStream in = new FileInputStream(xs[i]);
      try { sedona.util.FileUtil.pipe(in, zout); } finally { in.close(); }
      zout.closeEntry();
    }
    zout.close();
    return bout.toByteArray();
  }

  /** The local file of a device uri. */
  private File file(String uri)
    throws Exception
  {
    String path;
    if (uri.startsWith("m:")) path = "manifests/" + uri.substring(2);
    else if (uri.equals("p:")) path = "platform.par";
    else path = uri;
    if (path.length() == 0 || path.startsWith("/") || path.indexOf("..") >= 0 || path.indexOf(':') >= 0)
      throw new Exception("Invalid uri: " + uri);
    return new File(dir, path);
  }

////////////////////////////////////////////////////////////////
// Util
////////////////////////////////////////////////////////////////

  private OfflineComponent comp(int id)
    throws Exception
  {
    OfflineComponent c = app.lookup(id);
    if (c == null) throw new Exception("Unknown component id " + id);
    return c;
  }

  private static Slot prop(OfflineComponent c, int id)
    throws Exception
  {
    if (id >= c.type.slots.length || !c.type.slots[id].isProp()) throw new Exception("Not a property: " + id);
    return c.type.slots[id];
  }

  /** Tell every client that wants it. */
  private void changed(OfflineComponent c, int mask)
  {
    synchronized (conns)
    {
      for (int i=0; i<conns.size(); ++i) ((Conn)conns.get(i)).changed(c, mask);
    }
  }

  /** The components whose type is t or a subtype, depth first. */
  private ArrayList find(Type t)
  {
    ArrayList all = new ArrayList();
    collect(app, all);
    for (Iterator it = all.iterator(); it.hasNext(); )
    {
      Component x = (Component)it.next();
      if (t == null || !x.type.is(t)) it.remove();
    }
    return all;
  }

  private static void collect(OfflineComponent c, ArrayList acc)
  {
    acc.add(c);
    OfflineComponent[] kids = c.children();
    for (int i=0; i<kids.length; ++i) collect(kids[i], acc);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final File appFile;
  private final File dir;
  private final int requestedPort;
  private final InetAddress bindAddr;
  private final Object lock = new Object();
  private final ArrayList conns = new ArrayList();
  private volatile OfflineApp app;
  private DaspSocket socket;
  private boolean stopped = true;
}
