/*
 * Drives a tunnel service against a device on the loopback. setUp starts the device, registers a
 * user service with an admin account and starts a tunnel whose worker threads are launched by
 * reflection, because the service faults on its licence check. The tests relay SOX traffic through
 * the tunnel, list its sessions through fwAction, drive the trace manager view and open a SOX
 * session by ord. They also check a refused digest, unroutable hellos and a disabled service. The
 * shared device and tunnel live in static fields and are stopped in tearDown.
 */
package com.tridium.nsedona.dasp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.user.BUserService;
import javax.baja.workbench.BWbShell;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tridium.nsedona.sox.BSoxScheme;
import com.tridium.nsedona.ui.dasp.BTraceManager;
import com.tridium.nsedona.sox.BSoxSession;
import com.tridium.nsedona.sox.SoxTestSupport;
import com.tridium.nsedona.sox.NSoxClient;

import device.Device;
import sedona.dasp.DaspException;
import sedona.dasp.DaspMsg;
import sedona.sox.SoxClient;

/** J20 and J21: the tunnel service (licence refused; behind it a client through the tunnel to the device stand-in). */
public class TunnelTest
{
  static Device device;
  static BDaspTunnel service;
  static InetAddress lo;
  static BUserService users;

  @BeforeClass public static void setUp() throws Exception
  {
    lo = InetAddress.getByName("127.0.0.1");
    device = new Device(new File("src/test/resources/tunnel/app.sax"), 0);
    device.start();
    users = new BUserService();
    BUser admin = new BUser();
    admin.setPassword(BPassword.make("pw"));
    users.add("admin", admin);
    Sys.registerService(users);
    service = startTunnel(true);
  }

  @AfterClass public static void tearDown() throws Exception
  {
    service.stop();
    device.stop();
    Sys.unregisterService(users);
  }

  /** A tunnel service on a free port; the licence refuses it, so the test runs what start() does after the check. */
  static BDaspTunnel startTunnel(boolean router) throws Exception
  {
    BDaspTunnel s = new BDaspTunnel();
    if (router) s.add("ipRouter", new BIpRouter());
    // Binding port 0 lets the OS pick a free UDP port, and closing the probe frees that port for
    // the tunnel.
    DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    int port = probe.getLocalPort();
    probe.close();
    s.setPort(port);
    s.start();
    // start() stops at the licence check and records the fault, so none of its later steps have
    // run yet.
    assertEquals("Sox tunneling not licensed", s.getFaultCause());
    // Binding the same port again succeeds only if start() left it free; a port still bound would
    // make this throw.
    new DatagramSocket(port).close(); // nothing bound
    if (router) ((BIpRouter)s.get("ipRouter")).start();

    // Sets the private port and isAlive fields, then creates the three worker threads as start()
    // would, storing each in its field before starting it.
    DaspTunnel t = (DaspTunnel)field(BDaspTunnel.class, "tunnel").get(s);
    field(DaspTunnel.class, "port").setInt(t, port);
    field(DaspTunnel.class, "isAlive").setBoolean(t, true);
    start(t, "sender", inner("Sender", t));
    start(t, "thread", new Thread(t, "DaspTunnel:" + port));
    start(t, "housekeeping", inner("Housekeeping", t));
    // Polls for up to about a second (100 x 10 ms) for the fault cause to clear once the threads
    // are running.
    for (int i=0; i<100 && s.getFaultCause() != null; ++i) Thread.sleep(10);
    return s;
  }

  @Test public void testRelayThroughTunnel() throws Exception
  {
    SoxClient c = client(service, "pw");
    c.connect();
    assertEquals(1, c.readVersion().kits.length);

    BVector list = (BVector)service.fwAction(listSessions());
    // Session entries are named s0, s1 and so on; s holds the device address and c the client
    // address.
    assertEquals("127.0.0.1:" + device.port(), ((BVector)list.get("s0")).get("s").toString());
    assertEquals("/127.0.0.1", ((BVector)list.get("s0")).get("c").toString());

    // the trace manager view: a save keeps the loaded choice (All); Custom with the session's row toggled traces it
    BTraceManager view = new BTraceManager();
    new BWbShell().setContent(view);
    service.setTraceSettings(BTraceSettings.ALL);
    view.loadValue(service);
    view.saveValue();
    assertEquals(BTraceSettings.ALL, service.getTraceSettings());
    ((BRadioButton)find(view, BRadioButton.class, "Custom")).getCommand().invoke();
    BTable table = (BTable)find(view, BTable.class, null);
    for (int i=0; i<table.getModel().getRowCount(); ++i) table.getController().release(i, 0);
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Trace output goes to System.out, so it is captured here and the old stream is put back in
    // finally.
    System.setOut(new PrintStream(out, true));
    try
    {
      view.saveValue();
      c.readVersion();
    }
    finally { System.setOut(old); }
    assertTrue(service.getTraceSettings().isTypeCustom());
    // A traced readVersion prints a line that contains " c=v ".
    assertTrue(out.toString(), out.toString().indexOf(" c=v ") > 0);
    service.setTraceSettings(BTraceSettings.NONE);
    c.close();
  }

  /** J21: a SOX session whose ord has routes connects through the tunnel (session built behind the sox licence). */
  @Test public void testSoxSessionThroughTunnel() throws Exception
  {
    String routes = "/ip=127.0.0.1:" + device.port();
    BSoxSession s = SoxTestSupport.session(service.getPort(), BSoxScheme.parseRoutes(routes));
    s.setCredentials(new BUsernameAndPassword("admin", "pw"));
    try
    {
      // Resolving an ord through the tunnel's port with the same routes is what connects the
      // session.
      BOrd.make("ip:127.0.0.1|sox:" + service.getPort() + routes).get();
      assertTrue(s.isConnected());
      assertEquals("tunnelApp", s.getAppName());
    }
    finally { s.close(); }
  }

  @Test public void testBadDigest() throws Exception
  {
    try
    {
      client(service, "wrong").connect();
      fail();
    }
    catch (DaspException e) { assertEquals(228, e.errorCode); }
  }

  @Test public void testUnroutableHello() throws Exception
  {
    // unknown route type
    assertNoAnswer(service, "/ble=ab12");
    // no route handler
    BDaspTunnel bare = startTunnel(false);
    try { assertNoAnswer(bare, "/127.0.0.1:" + device.port()); }
    finally { bare.stop(); }
  }

  /** A running service that is disabled has no tunnel: trace changes, the session list and the spy page still work. */
  @Test public void testDisabledService() throws Exception
  {
    BDaspTunnel s = new BDaspTunnel();
    s.start();
    s.setEnabled(false);
    s.setTraceSettings(BTraceSettings.ALL);
    assertNull(((BVector)s.fwAction(listSessions())).get("s0"));
    s.spy(new SpyWriter(new StringWriter()));
    s.stop();
  }

  static void assertNoAnswer(BDaspTunnel s, String routes) throws Exception
  {
    // Builds a hello (message type 1) whose payload is the route string, and sends it from an
    // unrelated socket.
    DaspMsg hello = new DaspMsg();
    hello.setVersion(0);
    hello.setMsgType(1);
    hello.setRemoteId(7);
    hello.setPayload(routes.getBytes("UTF-8"));
    byte[] buf = new byte[256];
    DatagramSocket sock = new DatagramSocket();
    try
    {
      // Any datagram arriving within 500 ms fails the test; only the timeout lets it pass.
      sock.setSoTimeout(500);
      sock.send(new DatagramPacket(buf, hello.encode(buf), lo, s.getPort()));
      sock.receive(new DatagramPacket(buf, buf.length));
      fail();
    }
    catch (SocketTimeoutException e) {}
    finally { sock.close(); }
    // no session was opened for the route
    BVector list = (BVector)s.fwAction(listSessions());
    // Scans s0, s1 and onward until the first name that is missing.
    for (int i=0; list.get("s" + i) != null; ++i)
      assertFalse(routes.endsWith(((BVector)list.get("s" + i)).get("s").toString()));
  }

  static BVector listSessions()
  {
    BVector cmd = new BVector();
    cmd.add("op", BString.make("listSessions"));
    return cmd;
  }

  static SoxClient client(BDaspTunnel s, String pass) throws Exception
  {
    // The tunnel digest uses the given password, while the SOX login inside always uses pw; only
    // the tunnel password varies in testBadDigest.
    TunneledDaspSocket sock = new TunneledDaspSocket(new BUsernameAndPassword("admin", pass),
      BSoxScheme.parseRoutes("/ip=127.0.0.1:" + device.port()));
    return new NSoxClient(sock, lo, s.getPort(), "admin", "pw");
  }

  static BWidget find(BWidget w, Class c, String text)
  {
    // Matches by class and, when text is given, by button text too, so a non-null text requires c
    // to be a button type.
    if (c.isInstance(w) && (text == null || text.equals(((BAbstractButton)w).getText()))) return w;
    BWidget[] kids = w.getChildWidgets();
    // The search is depth-first and returns the first match in child order.
    for (int i=0; i<kids.length; ++i) { BWidget r = find(kids[i], c, text); if (r != null) return r; }
    return null;
  }

  static Field field(Class c, String name) throws Exception
  {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  static Thread inner(String name, DaspTunnel t) throws Exception
  {
    // Inner classes are named Outer$Name, and each of these constructors takes the enclosing
    // DaspTunnel as its only argument.
    Constructor k = Class.forName(DaspTunnel.class.getName() + "$" + name).getDeclaredConstructor(DaspTunnel.class);
    k.setAccessible(true);
    return (Thread)k.newInstance(t);
  }

  static void start(DaspTunnel t, String name, Thread th) throws Exception
  {
    field(DaspTunnel.class, name).set(t, th);
    th.start();
  }
}
