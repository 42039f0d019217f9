/*
 * Checks SOX platform sessions against a device that SoxTestSupport starts from the /sox/app.sax
 * resource before each test. start() first points Env.home at a temporary full copy of the
 * previous home, so a test can delete kit and manifest folders. stop() stops the device and puts
 * the previous home back. A platform session comes either from a connected BSoxSession or from a
 * BSoxClientPlatform built with only the port, which takes credentials on each open.
 */
package com.tridium.nsedona.sox;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.LocalizableRuntimeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sedona.Buf;
import sedona.Env;
import sedona.KitPart;
import sedona.dasp.DaspException;
import sedona.sox.SoxFile;

import device.Device;

/** J8: platform sessions on a connected session and on BSoxClientPlatform; files, platform manifest, missing kit manifests. */
public class SoxPlatformTest
{
  @Before public void start() throws Exception
  {
    // Kept so stop() can restore it; every test works on the copy made next.
    home = Env.home;
    Env.home = Files.createTempDirectory("sedonahome").toFile();
    // The whole tree is copied, because missingManifests deletes pricomp's kit and manifest
    // folders from it.
    copy(home.toPath(), Env.home.toPath());
    System.setProperty("device.host", java.net.InetAddress.getLocalHost().getHostAddress());
    device = SoxTestSupport.startDevice("/sox/app.sax");
    // The property is set only while the device starts and is cleared at once, so the tests run
    // with it unset.
    System.clearProperty("device.host");
  }

  @After public void stop() { device.stop(); Env.home = home; }

  @Test public void sessionFiles()
    throws Exception
  {
    BSoxSession s = SoxTestSupport.connect(device.port(), "admin", "pw");
    // No credentials are passed here, unlike the BSoxClientPlatform opens below, which each pass a
    // BUsernameAndPassword.
    PlatformSession ps = s.openPlatformSession(null);
    assertNotNull(ps.getVersionInfo());
    assertEquals("sys", ps.getSchema().kits[0].name);
    PlatformSession.FileTransfer ft = ps.makeFileTransfer(null, null);
    ft.putFile(SoxFile.make(new Buf("hello".getBytes("UTF-8"))), "a.txt");
    ft.renameFile("a.txt", "b.txt");
    Buf got = new Buf();
    ft.getFile("b.txt", SoxFile.make(got));
    assertEquals("hello", new String(got.trim(), "UTF-8"));
    // The rename moved the file, so the old name is gone from the device folder.
    assertFalse(new File(device.dir(), "a.txt").exists());
    ps.close();
    // Closing the platform session must leave the SOX session it came from connected; only then is
    // that session closed.
    assertTrue(s.isConnected());
    s.close();
  }

  /**
   * The client's home lacks the pricomp manifest: connecting fails with the project's message. The
   * platform (BSoxClientPlatform, no space) downloads the platform manifest (p:) and the missing kit
   * manifests (m:m.zip); an unknown part stays missing; then the session connects.
   */
  @Test public void missingManifests()
    throws Exception
  {
    File dm = new File(device.dir(), "manifests");
    dm.mkdirs();
    File pricomp = new File(Env.home, "manifests/pricomp/pricomp-be7337c9.xml");
    // The device gets the pricomp manifest in its own manifests folder before the client's copy
    // and kit are deleted, so afterwards only the device can supply it.
    Files.copy(pricomp.toPath(), new File(dm, pricomp.getName()).toPath());
    delete(new File(Env.home, "manifests/pricomp").toPath());
    delete(new File(Env.home, "kits/pricomp").toPath());
    // platform.par is a zip whose platformManifest.xml gives id plat-test, with scheme m (packed)
    // and scheme p.
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(device.dir(), "platform.par")));
    zip.putNextEntry(new ZipEntry("platformManifest.xml"));
    zip.write("<platformManifest id='plat-test'><scheme name='m' packed='true'/><scheme name='p'/></platformManifest>".getBytes("UTF-8"));
    zip.close();

    try { SoxTestSupport.connect(device.port(), "admin", "pw"); fail(); }
    catch (LocalizableRuntimeException e) { assertTrue(e.getMessage(), e.getMessage().indexOf("pricomp") >= 0); }

    PlatformSession ps = new BSoxClientPlatform(device.port()).openPlatformSession(new BUsernameAndPassword("admin", "pw"));
    assertEquals("plat-test", ps.getPlatformManifest().id);
    KitPart none = new KitPart("nokit", 0x1234);
    // Only pricomp has a manifest on the device; nokit has none, so it is the one part handed
    // back.
    KitPart[] left = ps.resolveMissingManifests(new KitPart[] { new KitPart("pricomp", 0xbe7337c9), none });
    assertEquals(1, left.length);
    assertEquals(none, left[0]);
    // The downloaded manifest is back in the client home, so the same connect that failed above
    // now succeeds.
    assertTrue(SoxTestSupport.connect(device.port(), "admin", "pw").isConnected());
  }

  /** Each first call, or call after the client closed, uses the credentials passed in. */
  @Test public void platformCredentials()
    throws Exception
  {
    BSoxClientPlatform p = new BSoxClientPlatform(device.port());
    // The same object is opened three times: a bad password fails with 228, a good one opens, and
    // after close a bad one fails again.
    try { p.openPlatformSession(new BUsernameAndPassword("admin", "bad")); fail(); }
    catch (DaspException e) { assertEquals(228, e.errorCode); }
    PlatformSession ps = p.openPlatformSession(new BUsernameAndPassword("admin", "pw"));
    assertNotNull(ps.getVersionInfo());
    ps.close();
    try { p.openPlatformSession(new BUsernameAndPassword("admin", "bad")); fail(); }
    catch (DaspException e) { assertEquals(228, e.errorCode); }
  }

  /**
   * Files.walk visits a folder before its contents, so each directory exists before files are
   * copied into it. The root relativizes to an empty path, which resolves to the existing target,
   * and createDirectories accepts that.
   */
  static void copy(Path from, Path to) throws Exception
  {
    for (Iterator it = Files.walk(from).iterator(); it.hasNext(); )
    {
      Path p = (Path)it.next();
      Path t = to.resolve(from.relativize(p).toString());
      if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t);
    }
  }

  /**
   * Contents go first, since a folder must be empty to be deleted; a missing path is not a folder,
   * and deleteIfExists ignores it.
   */
  static void delete(Path p) throws Exception
  {
    if (Files.isDirectory(p)) for (Iterator it = Files.list(p).iterator(); it.hasNext(); ) delete((Path)it.next());
    Files.deleteIfExists(p);
  }

  File home;
  Device device;
}
