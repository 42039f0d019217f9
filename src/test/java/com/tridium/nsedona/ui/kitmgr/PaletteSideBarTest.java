/*
 * Tests the palette side bar of the workbench shell against a small .sax app written to a fresh
 * temporary directory. Before each test the Sedona home is copied, baja.user.home and baja.home
 * are pointed at that directory, and the app is opened through a local:|file:...|sax:|slot:/ ord.
 * The second side bar is taken as the palette. The tests find widgets with a depth-first search,
 * drive them directly, and check the result by decoding the saved file with OfflineApp. After each
 * test the home is restored and both properties are cleared.
 */
package com.tridium.nsedona.ui.kitmgr;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.baja.naming.BOrd;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.list.BList;
import javax.baja.ui.table.BTable;
import javax.baja.ui.transfer.Clipboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tridium.nsedona.env.LocalSedonaEnvTest;
import com.tridium.nsedona.sax.BSaxSpace;
import com.tridium.nsedona.ui.BSedonaPaletteSideBar;
import com.tridium.nsedona.ui.BSedonaPropertySheet;
import com.tridium.nsedona.ui.BSedonaWbProfile;
import com.tridium.workbench.shell.BNiagaraWbShell;

import sedona.offline.OfflineApp;

/** J10: the palette side bar on an open .sax app: kits and types, preview, copy, and Edit Schema through the kit manager. */
public class PaletteSideBarTest
{
  /**
   * Copied before each test and restored after it, so any change a test makes to the Sedona home
   * does not carry over to the next test.
   */
  LocalSedonaEnvTest home = new LocalSedonaEnvTest();
  File dir, sax;
  BNiagaraWbShell shell;
  BSedonaPaletteSideBar bar;

  @Before
  public void open() throws Exception
  {
    home.copyHome();
    dir = Files.createTempDirectory("palette").toFile();
    // Both properties name the temporary directory, so files the workbench writes there can be
    // counted; listPreviewAndCopy expects the preview file to appear in dir.
    System.setProperty("baja.user.home", dir.getPath());
    System.setProperty("baja.home", dir.getPath());
    sax = new File(dir, "app.sax");
    FileOutputStream out = new FileOutputStream(sax);
    // The schema holds sys, inet and sox. The app holds one sys::Folder named f, which
    // editSchemaSavesApp later renames to g.
    out.write(("<sedonaApp><schema><kit name='sys'/><kit name='inet'/><kit name='sox'/></schema>"
      + "<app><prop name='appName' val='t'/><comp name='f' id='1' type='sys::Folder'/></app><links/></sedonaApp>").getBytes("UTF-8"));
    out.close();
    shell = new BNiagaraWbShell();
    shell.setProfile(new BSedonaWbProfile(shell));
    shell.open(BOrd.make("local:|file:" + sax.getAbsolutePath() + "|sax:|slot:/"), null);
    // The palette is expected at index 1 of the side bars; if the profile puts another side bar
    // there, the cast throws ClassCastException.
    bar = (BSedonaPaletteSideBar)shell.getSideBars()[1];
    // Resets dialog state before each test, because schemaVerifierRejects reads BDialog.shown to
    // see which dialogs appeared.
    BDialog.clear();
  }

  @After
  public void restore() { home.restoreHome(); System.clearProperty("baja.user.home"); System.clearProperty("baja.home"); }

  /**
   * Pre-order depth-first search: it returns w itself if it is an instance of c, else the first
   * match found among the children in order, else null. For example, find(bar,
   * BListDropDown.class) gives the first drop-down anywhere under the palette.
   */
  static BWidget find(BWidget w, Class c)
  {
    if (c.isInstance(w)) return w;
    BWidget[] kids = w.getChildWidgets();
    for (int i=0; i<kids.length; ++i) { BWidget r = find(kids[i], c); if (r != null) return r; }
    return null;
  }

  /**
   * Decodes the file from disk on every call, so asserts see what was saved rather than what is in
   * memory; the stream is closed in finally even when decoding throws.
   */
  static OfflineApp read(File f) throws Exception
  {
    FileInputStream in = new FileInputStream(f);
    try { return OfflineApp.decodeAppXml(f.getName(), in); } finally { in.close(); }
  }

  @Test
  public void listPreviewAndCopy() throws Exception
  {
    BListDropDown drop = (BListDropDown)find(bar, BListDropDown.class);
    assertEquals("sys", drop.getSelectedItem().toString());
    assertEquals("[sys, sox]", java.util.Arrays.asList(drop.getList().getItems()).toString()); // inet has no types to offer
    BList list = (BList)find(bar.getContent(), BList.class);
    String types = java.util.Arrays.asList(list.getItems()).toString();
    // The trailing spaces make the check match the bare names App and Component followed by a
    // space in an item's text, so a longer name such as AppX does not trip it.
    assertTrue(types, types.contains("Folder") && !types.contains("App ") && !types.contains("Component "));

    // The loop has no bound of its own; it relies on the assertion above, which has already shown
    // that a Folder item exists.
    int folder = 0;
    while (!list.getItem(folder).toString().startsWith("Folder")) folder++;
    list.getController().doubleClick(folder);
    // the preview opens in the property sheet the palette asks for; the palette stays in the shell after this second open
    assertTrue(shell.getActiveView() instanceof BSedonaPropertySheet);
    // The double-click opens a preview component named preview in the active property sheet.
    assertEquals("preview", ((BComponent)shell.getActiveView().getCurrentValue()).getName());
    assertSame(shell, bar.getWbShell());
    // Opening the preview writes exactly one file ending in -Folder.sax into the temporary
    // directory.
    assertEquals(1, dir.list(new java.io.FilenameFilter() { public boolean accept(File d, String n) { return n.endsWith("-Folder.sax"); } }).length);

    // The row is selected first so that the first popup menu item acts on Folder; the clipboard
    // mark afterwards holds a component named Folder.
    list.setSelectedIndex(folder);
    list.getController().popup().getMenuItems()[0].press();
    Mark mark = Clipboard.getDefault().getContents().getMark();
    assertEquals("Folder", ((javax.baja.sys.BComponent)mark.getValues()[0]).getName());
  }

  /** Runs Edit Schema; the dialog answer presses the check box of that kit in the kit table. */
  void editSchema(final String kit)
  {
    // The answer is queued before the button press because the dialog opens inside press(). It
    // presses the check box of every row whose first column equals kit, since the loop does not
    // stop at the first match, then answers OK.
    BDialog.queue(new BDialog.Answer()
    {
      public int answer(String title, Object content, int buttons)
      {
        BTable t = (BTable)find((BWidget)content, BTable.class);
        for (int r=0; r<t.getModel().getRowCount(); ++r)
          if (t.getModel().getValueAt(r, 0).toString().equals(kit)) t.getController().press(r, 0);
        return BDialog.OK;
      }
    });
    ((javax.baja.ui.BButton)find(bar.getContent(), javax.baja.ui.BButton.class)).press();
  }

  @Test
  public void editSchemaSavesApp() throws Exception
  {
    // After adding pstore, the file on disk lists that kit and still holds the original component
    // f.
    editSchema("pstore");
    assertNotNull(read(sax).schema.kit("pstore"));
    assertEquals("f", read(sax).children()[0].name());
    // after the refresh the view and the palette show the saved app; an edit made there is saved
    assertTrue(java.util.Arrays.asList(((BListDropDown)find(bar, BListDropDown.class)).getList().getItems()).toString().contains("pstore"));
    // The root is read from the active view, so the rename below acts on the reloaded app rather
    // than the one opened before the schema edit.
    BComponent root = (BComponent)shell.getActiveView().getCurrentValue();
    ((BComponent)root.get("f")).lease();
    // The rename is saved through the sax file of the root's component space; decoding the file
    // then shows g as the first child.
    root.rename(root.getProperty("f"), "g", null);
    ((BSaxSpace)root.getComponentSpace()).getSaxFile().save();
    assertEquals("g", read(sax).children()[0].name());
  }

  @Test
  public void schemaVerifierRejects() throws Exception
  {
    // sox is already in the schema, so pressing its box turns the change into one the verifier
    // reports as an error; the file on disk still lists sox.
    editSchema("sox");
    assertTrue(BDialog.shown.toString(), BDialog.shown.toString().contains("Kit Manager had errors"));
    assertNotNull(read(sax).schema.kit("sox"));
  }
}
