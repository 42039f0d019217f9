/*
 * Tests LocalSedonaEnv over a fresh copy of the stubs/sedona-home tree. Before each test, copyHome
 * walks that tree into a temp directory and points Env.home at it; after each test, restoreHome
 * puts the old value back. The tests install a kit, a kit manifest and a platform manifest into
 * the copy and read them back. They also build an app binary and an scode image through the
 * compiler with a buffered log, and check the messages on the error paths.
 */
package com.tridium.nsedona.env;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sedona.Env;
import sedona.KitPart;
import sedona.offline.OfflineApp;
import sedona.platform.PlatformManifest;
import sedona.util.Version;
import sedona.xml.XElem;
import sedona.xml.XParser;

/** J27: the local Sedona environment over a copy of the stand-in Sedona home. */
public class LocalSedonaEnvTest
{
  File oldHome;
  File home;

  @Before
  public void copyHome() throws Exception
  {
    // The old value is saved so restoreHome can undo this global change; KitManagerModelTest
    // reuses both methods.
    oldHome = Env.home;
    final Path src = Paths.get("stubs/sedona-home");
    final Path dst = Files.createTempDirectory("sedona-home");
    // Files.walk yields each directory before its contents, so createDirectories runs before any
    // file is copied into it.
    for (Iterator<Path> it = Files.walk(src).iterator(); it.hasNext(); )
    {
      Path p = it.next();
      // Relativizing, then resolving by string, maps each source path onto the same place under
      // the copy.
      Path to = dst.resolve(src.relativize(p).toString());
      if (Files.isDirectory(p)) Files.createDirectories(to);
      else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
    }
    Env.home = home = dst.toFile();
  }

  @After
  public void restoreHome() { Env.home = oldHome; }

  static final String FOO = "<kitManifest name='foo' checksum='1a2b' version='1.0.1' hasNatives='false' buildTime='2024-01-01T00:00:00Z'><depend on='sys 1.0+'/></kitManifest>";

  @Test
  public void databasesReadAndWriteUnderHome() throws Exception
  {
    SedonaEnv env = new LocalSedonaEnv();
    assertTrue(Arrays.asList(env.kitDb().kits()).contains("sys"));
    KitDb.KitSummary sys = env.kitDb().list("sys")[0];
    // Kit files are named name-checksum-version.kit.
    assertEquals("sys-351582fb-1.0.0.kit", sys.fileName());

    // kit and manifest installed as the importers do
    env.kitDb().installKit("foo", 0x1a2b, new Version("1.0.1"), new ByteArrayInputStream(FOO.getBytes("UTF-8")));
    // The kit lands under kits/foo/ with its checksum in lowercase hex, so 0x1a2b and 1.0.1 give
    // foo-1a2b-1.0.1.kit.
    assertTrue(new File(home, "kits/foo/foo-1a2b-1.0.1.kit").isFile());
    assertEquals("sys 1.0+", env.kitDb().list("foo")[0].depends()[0].toString());
    assertTrue(env.manifestDb().installManifest(new ByteArrayInputStream(FOO.getBytes("UTF-8"))));
    assertEquals(new Version("1.0.1"), env.manifestDb().extractManifest(new KitPart("foo", 0x1a2b)).version);
    // A checksum that differs by one finds no manifest and returns null instead of throwing.
    assertNull(env.manifestDb().extractManifest(new KitPart("foo", 0x1a2c)));

    // a platform manifest cached as a one-file par under a new id
    PlatformManifest pm = env.platformDb().getPlatformManifest("plat-local");
    assertTrue(ManifestDb.isSingleZipTransfer(pm));
    // Changing the id makes installManifest write a second entry, and the copy keeps all five
    // native kits.
    pm.id = "plat-copy";
    env.platformDb().installManifest(pm);
    assertEquals(5, env.platformDb().getPlatformManifest("plat-copy").nativeKits.length);
    assertNull(env.platformDb().getPlatformManifest("plat-none"));
  }

  @Test
  public void buildAppAndScodeThroughCompiler() throws Exception
  {
    SedonaEnv env = new LocalSedonaEnv();
    BufCompilerLog log = new BufCompilerLog();
    // A minimal app: only the sys kit and one Folder named service.
    XElem sax = XParser.make("app.sax", new ByteArrayInputStream(("<sedonaApp><schema><kit name='sys'/></schema>"
      + "<app><prop name='appName' val='t'/><comp name='service' type='sys::Folder'/></app><links/></sedonaApp>").getBytes("UTF-8"))).parse();
    File sab = env.buildApp(sax, log);
    FileInputStream in = new FileInputStream(sab);
    OfflineApp app = OfflineApp.decodeAppBinary(in);
    in.close();
    sab.delete();
    assertEquals("service", app.children()[0].name());
    // The compiler log includes a RAM figure for the built app.
    assertTrue(log.getLogString(), log.getLogString().contains("RAM:"));

    log.clear();
    // __platformId__ selects the target platform for the scode, and the log echoes it.
    XElem kits = new XElem("kits").addAttr("__platformId__", "plat-local").addContent(new XElem("depend").addAttr("on", "sys 1.0"));
    File scode = env.buildScode(kits, log);
    assertTrue(scode.getName().endsWith(".scode") && scode.isFile());
    scode.delete();
    assertTrue(log.getLogString(), log.getLogString().contains("Target platform is: plat-local"));
  }

  @Test
  public void errorPaths() throws Exception
  {
    SedonaEnv env = new LocalSedonaEnv();
    try { env.kitDb().installKit("..", 1, new Version("1.0"), new ByteArrayInputStream(new byte[0])); fail(); }
    catch (Exception e) { assertEquals("Invalid kit name: ..", e.getMessage()); }

    // the licence stand-in refuses on a JACE2 host before anything is written
    System.setProperty("baja.hostId", "Qnx-NPM2-1");
    try { env.buildScode(new XElem("kits"), new BufCompilerLog()); fail(); }
    catch (Exception e) { assertTrue(e.getMessage().startsWith("JACE2 must have")); }
    finally { System.clearProperty("baja.hostId"); }

    try { env.buildScode(new XElem("kits").addContent(new XElem("depend").addAttr("on", "nokit 1.0")), new BufCompilerLog()); fail(); }
    catch (Exception e) { assertEquals("Missing kit: nokit 1.0", e.getMessage()); }
  }
}
