package com.tridium.nsedona.sox;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.baja.naming.BIpHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.BSession;
import javax.baja.nav.BINavNode;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.util.LexiconText;

import org.objenesis.ObjenesisStd;

import device.Device;

/**
 * Test helper (others may reuse it): a device stand-in on loopback, and SOX sessions to it.
 * BSoxSession's constructor ends in the licence check, which the stand-in refuses; session()
 * builds the object without it and sets what the constructor sets before that check.
 */
public class SoxTestSupport
{
  /** A device on a free loopback port, serving a copy of the app resource (e.g. "/sox/app.sax") from a new temp folder. */
  public static Device startDevice(String appResource)
    throws Exception
  {
    File dir = Files.createTempDirectory("soxdev").toFile();
    File app = new File(dir, "app.sax");
    InputStream in = SoxTestSupport.class.getResourceAsStream(appResource);
    try { Files.copy(in, app.toPath()); } finally { in.close(); }
    Device d = new Device(app, 0);
    d.start();
    return d;
  }

  /** The session BSoxSession.make(null, ip:127.0.0.1, port, routes) would give, added to the host (it replaces one of that name). */
  public static BSoxSession session(int port, BSoxScheme.RouteSpec[] routes)
    throws Exception
  {
    BIpHost host = BIpHost.make("127.0.0.1");
    String name = "sox";
    if (port != 1876) name += ":" + port;
    if (routes != null) name += BSoxScheme.RouteSpec.joinRoutes(routes);
    BINavNode old = host.getNavChild(name);
    if (old != null) host.removeNavChild(old);

    BSoxSession s = (BSoxSession)new ObjenesisStd().newInstance(BSoxSession.class);
    Field f = BSession.class.getDeclaredField("name");
    f.setAccessible(true);
    f.set(s, name);
    Method init = BSoxSession.class.getDeclaredMethod("initFields");
    init.setAccessible(true);
    init.invoke(s);
    s.host = host;
    s.port = port;
    s.routes = routes;
    s.setLexiconText(LexiconText.make(BSoxSession.TYPE, "nav.soxSession"));
    s.ordInHost = BOrd.make(new BSoxScheme.SoxQuery(port, routes));
    s.absOrd = BOrd.make(host.getAbsoluteOrd(), s.ordInHost);
    host.addNavChild(s);
    return s;
  }

  /** A session given these credentials and connected (through the ord, as the host opens it). */
  public static BSoxSession connect(int port, String user, String pass)
    throws Exception
  {
    BSoxSession s = session(port, null);
    s.setCredentials(new BUsernameAndPassword(user, pass));
    BOrd.make("ip:127.0.0.1|sox:" + port).get();
    return s;
  }

  /** The session's live app space, as "soxapp:" resolves it. */
  public static BSoxSessionSpace space(BSoxSession s)
  {
    return (BSoxSessionSpace)BOrd.make("soxapp:").get(s);
  }

  /** Waits up to 5 s for the condition. */
  public static boolean waitFor(java.util.concurrent.Callable c)
    throws Exception
  {
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20))
      if (Boolean.TRUE.equals(c.call())) return true;
    return Boolean.TRUE.equals(c.call());
  }
}
