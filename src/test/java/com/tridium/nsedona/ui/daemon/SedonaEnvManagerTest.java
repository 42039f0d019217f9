package com.tridium.nsedona.ui.daemon;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.baja.naming.BIpHost;
import javax.baja.naming.BOrd;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.file.BFileChooser;
import javax.baja.workbench.BWbShell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tridium.nsedona.env.LocalSedonaEnvTest;
import com.tridium.platform.BSessionNavNode;
import com.tridium.platform.BSessionNavNodeFactory;
import com.tridium.platform.daemon.BDaemonSession;

import sedona.Env;

/** J18: the Sedona home manager under a platform daemon session whose Sedona home is a local folder. */
public class SedonaEnvManagerTest
{
  /**
   * Copies the local Sedona home before each test and restores it after, so imports and transfers
   * into Env.home do not last.
   */
  LocalSedonaEnvTest home = new LocalSedonaEnvTest();
  File remote;
  BSedonaEnvManager view;

  @Before
  public void open() throws Exception
  {
    home.copyHome();
    // Each test gets a new temp folder. Its "sedona" child is the platform's Sedona home.
    remote = new File(Files.createTempDirectory("daemon").toFile(), "sedona");
    new File(remote, "kits/sys").mkdirs();
    // The platform already has the sys kit, so "missing" never lists it. This is why the count
    // below leaves sys out and why kits/sys is there for the filter case.
    Files.copy(new File(Env.home, "kits/sys/sys-351582fb-1.0.0.kit").toPath(), new File(remote, "kits/sys/sys-351582fb-1.0.0.kit").toPath());
    // Drops dialog answers and shown dialogs left by an earlier test, so the queues below line up.
    BDialog.clear();

    BDaemonSession session = new BDaemonSession(BIpHost.make("127.0.0.1"), remote);
    BSessionNavNode node = null;
    BSessionNavNodeFactory[] fs = BSessionNavNodeFactory.makeFor(session);
    // If several factories match, the last one wins. If none matches, node stays null and the next
    // line fails.
    for (int i=0; i<fs.length; ++i)
      if (fs[i] instanceof BSedonaNavNodeFactory) node = (BSessionNavNode)fs[i].getNavNodes().get(0);
    view = (BSedonaEnvManager)node.getViewType().getInstance();
    new BWbShell().setContent(view);
    view.loadValue(node);
    // A load error here means the session or the remote home did not open, and every test would
    // fail for that reason.
    assertNull(view.loadError);
  }

  @After
  public void restoreHome() { home.restoreHome(); }

  static Command cmd(BEnvTable t, String name) { return ((BButton)t.getCommandToolbar().get(name)).getCommand(); }

  @Test
  public void missingFilesTransferBothWaysAndDelete() throws Exception
  {
    // local -> remote: everything the remote lacks
    cmd(view.localEnv, "missing").invoke();
    assertTrue(view.localEnv.getTransferState().isMarked(view.localEnv.getTransferState().getMarkedNodes()[0]));
    assertEquals(8 + 9 + 2, view.localEnv.getTransferItems().length); // kits but sys, manifests, the .par folder and its file
    assertNull(view.toRemote.getCommand().invoke());
    assertTrue(new File(remote, "kits/inet/inet-25ecf37c-1.0.0.kit").isFile());
    assertTrue(new File(remote, "manifests/sox/sox-e169c487.xml").isFile());
    assertTrue(new File(remote, "platforms/db/plat/local/.par/platformManifest.xml").isFile());
    assertTrue(view.localEnv.getTransferState().isEmpty());

    // remote -> local: a kit only the platform has
    new File(remote, "kits/foo").mkdirs();
    // An empty file is enough, because the transfer goes by file name. The name puts the kit in a
    // folder named foo.
    new FileOutputStream(new File(remote, "kits/foo/foo-1a2b-1.0.kit")).close();
    // The remote table only sees the new file after a reload.
    view.remoteEnv.reload();
    cmd(view.remoteEnv, "missing").invoke();
    assertEquals(1, view.remoteEnv.getTransferItems().length);
    view.toLocal.getCommand().invoke();
    assertTrue(new File(Env.home, "kits/foo/foo-1a2b-1.0.kit").isFile());

    // delete what is marked on the platform (the marks are made again: nothing is missing now)
    cmd(view.remoteEnv, "missing").invoke();
    assertTrue(view.remoteEnv.getTransferState().isEmpty());
    // Marks the remote model's second root. The delete below removes kits/foo and must still keep
    // the kits folder.
    view.remoteEnv.getTransferState().mark((BEnvTable.EnvNode)((BEnvTable.Model)view.remoteEnv.getModel()).getRoot(1));
    // Answers the delete confirmation. Without it the delete would not go ahead.
    BDialog.queue(BDialog.YES);
    cmd(view.remoteEnv, "delete").invoke();
    assertFalse(new File(remote, "kits/foo").exists());
    assertTrue(new File(remote, "kits").isDirectory());
  }

  /** A reload deletes empty folders only: not a plain file, nor a folder whose contents the filter hides. */
  @Test
  public void reloadDeletesOnlyEmptyFolders() throws Exception
  {
    // An empty folder and a plain file sit side by side. The reload must remove the first and keep
    // the second.
    new File(remote, "kits/empty").mkdirs();
    new FileOutputStream(new File(remote, "kits/readme.txt")).close();
    view.remoteEnv.reload();
    assertFalse(new File(remote, "kits/empty").exists());
    assertTrue(new File(remote, "kits/readme.txt").isFile());

    // the transfer reloads the platform's kits folder, not kits/sys, which the filter hides
    view.remoteEnv.filter("inet");
    cmd(view.localEnv, "missing").invoke();
    view.toRemote.getCommand().invoke();
    assertTrue(new File(remote, "kits/inet/inet-25ecf37c-1.0.0.kit").isFile());
    assertTrue(new File(remote, "kits/sys/sys-351582fb-1.0.0.kit").isFile());
  }

  @Test
  public void importKitIntoLocalHome() throws Exception
  {
    File dir = Files.createTempDirectory("import").toFile();
    File kit = new File(dir, "bar-1a2b-1.0.2.kit");
    new FileOutputStream(kit).close();
    // The queued ord answers the file chooser that the import command opens.
    BFileChooser.queue(BOrd.make("local:|file:" + kit.getAbsolutePath()));
    Command imp = cmd(view.localEnv, "import");
    imp.invoke();
    assertTrue(new File(Env.home, "kits/bar/bar-1a2b-1.0.2.kit").isFile());

    // a kit name that does not parse: reported, nothing installed
    File bad = new File(dir, "bar.kit");
    new FileOutputStream(bad).close();
    BFileChooser.queue(BOrd.make("local:|file:" + bad.getAbsolutePath()));
    imp.invoke();
    // "bar.kit" has no dash-separated parts, so splitting the name runs past the array. The
    // command keeps that error rather than throwing it.
    assertTrue(imp.lastError instanceof ArrayIndexOutOfBoundsException);
    // Only the kit imported before is there, so the bad name installed nothing.
    assertEquals(1, new File(Env.home, "kits/bar").list().length);
  }
}
