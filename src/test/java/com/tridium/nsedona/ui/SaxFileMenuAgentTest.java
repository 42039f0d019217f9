/*
 * Each test copies the app into a fresh temp folder and opens it as a BSaxFile through its local
 * file ord. It then invokes the Save, Close and Convert commands of the menu that
 * BSaxFileMenuAgent builds for it. Confirm dialogs take answers queued on BDialog beforehand, one
 * per question, and setUp empties that queue.
 */
package com.tridium.nsedona.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.baja.naming.BOrd;
import javax.baja.sys.BLong;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.Command;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tridium.nsedona.sax.BSaxFile;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.workbench.shell.BNiagaraWbShell;

/** J5: the .sax file menu: Save, Close (confirmed when modified) and Convert (.sax to .sab and back). */
public class SaxFileMenuAgentTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File app;
  BNiagaraWbShell shell = new BNiagaraWbShell();

  @Before public void setUp() throws Exception { app = UiTestUtil.copyApp(tmp.getRoot()); BDialog.clear(); }

  Command cmd(BSaxFile file, String name)
  {
    // A new menu is built on each call, so each command is made for the file's state at that
    // moment.
    BMenu menu = BSaxFileMenuAgent.INSTANCE.makeMenu(shell, file, null);
    return ((BActionMenuItem)menu.get(name)).getCommand();
  }

  void edit(long v) { ((BSedonaComponent)BOrd.make(UiTestUtil.ord(app, "/f/a")).get()).set("set", BLong.make(v)); }

  String text(File f) throws Exception { return new String(Files.readAllBytes(f.toPath()), "UTF-8"); }

  @Test
  public void saveCloseConvert() throws Exception
  {
    // Backslashes become slashes so that a Windows path still forms a file ord.
    BSaxFile file = (BSaxFile)BOrd.make("local:|file:" + app.getAbsolutePath().replace('\\', '/')).get();
    edit(3131);
    assertTrue(file.isModified());
    Command save = cmd(file, "save");
    assertTrue(save.isEnabled());
    save.doInvoke();
    assertTrue(text(app), text(app).contains("3131"));

    // Close of a modified file: cancelled keeps it open; No closes it without saving
    edit(4242);
    BDialog.queue(BDialog.CANCEL);
    cmd(file, "close").doInvoke();
    assertTrue(file.isOpen());
    // No closes without saving, so the file keeps 3131 from the earlier save and never gets 4242.
    BDialog.queue(BDialog.NO);
    cmd(file, "close").doInvoke();
    assertFalse(file.isOpen());
    assertFalse(text(app).contains("4242"));

    // Convert writes app.sab; converting it back, onto the existing app.sax, asks first
    cmd(file, "convert").doInvoke();
    File sab = new File(app.getParentFile(), "app.sab");
    assertTrue(sab.length() > 0);
    BSaxFile sabFile = (BSaxFile)BOrd.make("local:|file:" + sab.getAbsolutePath().replace('\\', '/')).get();
    // Overwrites app.sax so the test can tell whether converting back replaced it.
    Files.write(app.toPath(), "old".getBytes());
    BDialog.queue(BDialog.NO);
    cmd(sabFile, "convert").doInvoke();
    assertEquals("old", text(app));
    // Yes replaces it with text converted from app.sab, which names the component type again.
    BDialog.queue(BDialog.YES);
    cmd(sabFile, "convert").doInvoke();
    assertTrue(text(app).contains("pricomp::SetIntOverride"));
  }
}
