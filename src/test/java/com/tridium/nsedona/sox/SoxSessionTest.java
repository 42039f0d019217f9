package com.tridium.nsedona.sox;

import static org.junit.Assert.*;

import com.tridium.nsedona.ui.BSoxCnxHandler;
import com.tridium.nsedona.ui.BSoxSessionAgent;

import javax.baja.license.FeatureNotLicensedException;
import javax.baja.naming.BIpHost;
import javax.baja.naming.BOrd;
import javax.baja.security.AuthenticationException;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BasicContext;
import javax.baja.xml.XElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sedona.dasp.DaspException;
import sedona.sox.SoxClient;

import device.Device;

/** J6: open a SOX session; behind the licence check: connect, log-in errors, disconnect, close; session agents. */
public class SoxSessionTest
{
  @Before public void start() throws Exception { device = SoxTestSupport.startDevice("/sox/app.sax"); }
  @After public void stop() { device.stop(); }

  /** The "open sedona" handler builds the ord; its resolve reaches BSoxSession's constructor, whose licence check refuses. */
  @Test public void openRefusedByLicence()
    throws Exception
  {
    BSoxCnxHandler h = new BSoxCnxHandler();
    h.ordFE.loadValue(BOrd.make("ip:127.0.0.1|sox:" + device.port()), new BasicContext());
    h.setCredentials(new BUsernameAndPassword("admin", "pw"));
    assertEquals("ip:127.0.0.1|sox:" + device.port(), h.toHyperlink().toString());
    try { h.open(); fail(); }
    catch (FeatureNotLicensedException e) { assertTrue(e.getMessage().indexOf("sox") > 0); }
    assertNull(BIpHost.make("127.0.0.1").getNavChild("sox:" + device.port()));
  }

  @Test public void connectDisconnectClose()
    throws Exception
  {
    final BSoxSession s = SoxTestSupport.connect(device.port(), "admin", "pw");
    assertTrue(s.isConnected());
    assertEquals("soxApp", s.getAppName());
    assertEquals("Sox (soxApp):" + device.port(), s.getNavDisplayName(null));
    assertTrue(s.getNavChild("soxapp") instanceof BSoxSessionSpace);

    s.disconnect();
    assertTrue(SoxTestSupport.waitFor(new java.util.concurrent.Callable() { public Object call() { return !s.isConnected() && s.getCredentials() == null; } }));
    assertEquals(0, s.getNavChildren().length);
    s.close();
    assertNull(BIpHost.make("127.0.0.1").getNavChild(s.getNavName()));
  }

  /** A session without routes closes the socket make() gave it, the shared default: that session and new clients keep it. */
  @Test public void closeSharedSocket()
    throws Exception
  {
    BSoxSession s = SoxTestSupport.connect(device.port(), "admin", "pw");
    NSoxSocket.make(s).close();
    SoxClient c = NSoxSocket.getDefault().makeSoxClient(java.net.InetAddress.getByName("127.0.0.1"), device.port(), "admin", "pw");
    c.connect();
    c.close();
    assertNotNull(s.getVersion());
    s.close();
  }

  /** No user: AuthenticationException before any socket; the handler then gives the realm its credentials and the open succeeds. */
  @Test public void emptyUserThenHandlerCredentials()
    throws Exception
  {
    BSoxSession s = SoxTestSupport.session(device.port(), null);
    try { BOrd.make("ip:127.0.0.1|sox:" + device.port()).get(); fail(); }
    catch (AuthenticationException e) { assertSame(s, e.getRealm()); }
    assertNull(s.getClient());

    BSoxCnxHandler h = new BSoxCnxHandler();
    h.ordFE.loadValue(BOrd.make("ip:127.0.0.1|sox:" + device.port()), new BasicContext());
    h.setCredentials(new BUsernameAndPassword("admin", "pw"));
    assertEquals(s.getAuthenticationRealmName(), h.toAuthenticationRealm());
    assertSame(s, h.open());
    assertTrue(s.isConnected());
    s.close();
  }

  @Test public void refusedPassword()
    throws Exception
  {
    BSoxSession s = SoxTestSupport.session(device.port(), null);
    s.setCredentials(new BUsernameAndPassword("admin", "bad"));
    try { BOrd.make("ip:127.0.0.1|sox:" + device.port()).get(); fail(); }
    catch (AuthenticationException e) { assertEquals(228, ((DaspException)e.getCause()).errorCode); }
    assertFalse(s.isConnected());
  }

  /** Pickle writes port, appName and routes; unpickle finds the session of that name, or makes one (refused by the licence). */
  @Test public void pickleUnpickle()
    throws Exception
  {
    BSoxScheme.RouteSpec[] routes = BSoxScheme.parseRoutes("/ip=127.0.0.2:1876/ble=ab");
    BSoxSession s = SoxTestSupport.session(1877, routes);
    s.appName = "x";
    XElem e = new XElem("session");
    BSoxSessionAgent.INSTANCE.pickle(s, e);
    assertEquals("1877", e.get("port", null));
    assertEquals("x", e.get("appName", null));
    assertEquals("/127.0.0.2:1876/ble=ab", e.get("routes", null));
    assertSame(s, BSoxSessionAgent.INSTANCE.unpickle(s.getHost(), e));
    s.close();
    try { BSoxSessionAgent.INSTANCE.unpickle(s.getHost(), e); fail(); }
    catch (FeatureNotLicensedException ex) {}
  }

  /** "sox:/" leaves a session with an empty route list under the plain name; a later plain "sox:" reaches the device directly. */
  @Test public void emptyRoutesThenPlain()
    throws Exception
  {
    BSoxSession s = SoxTestSupport.session(device.port(), new BSoxScheme.RouteSpec[0]);
    s.setCredentials(new BUsernameAndPassword("admin", "pw"));
    try { BOrd.make("ip:127.0.0.1|sox:" + device.port() + "/").get(); fail(); }
    catch (javax.baja.naming.SyntaxException e) {}
    assertSame(s, BOrd.make("ip:127.0.0.1|sox:" + device.port()).get());
    assertTrue(s.isConnected());
    s.close();
  }

  Device device;
}
