/*
 * Opens each service component of a fresh fe app copy in a shell with its default view, drives the
 * view's table, buttons and dialogs, and checks what reaches the components. Dialog answers are
 * queued in the order the dialogs will appear, before the action that shows them: type fills text
 * fields and presses OK, while plain BDialog constants answer confirmations and dismiss error
 * messages. BDialog.shown accumulates dialog text, which the tests search for expected messages.
 */
package com.tridium.nsedona.ui.fe;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;

import javax.baja.naming.BOrd;
import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.view.BWbView;

import org.junit.Before;
import org.junit.Test;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.ui.datetime.BDateTimeServiceView;
import com.tridium.nsedona.ui.logManager.BLogManager;
import com.tridium.nsedona.ui.pstore.BPstoreManager;
import com.tridium.nsedona.ui.user.BSedonaUserManager;

import sedona.util.UserUtil;

/** J13, J14 (what needs no device), J16, J17: the service views, opened by the shell as the default view of their component. */
public class ViewsTest
{
  @Before public void setUp() throws Exception { app = FeSupport.copyApp(); BDialog.clear(); shell = new BWbShell(); }

  /**
   * A null view makes the shell pick the component's default view.
   */
  BWbView open(String path) throws Exception { return shell.open(BOrd.make("file:" + app.getAbsolutePath() + "|sax:|slot:/" + path), null); }

  BButton button(BWidget w, int i) { return (BButton)FeSupport.find(w, BButton.class).get(i); }

  /** Queues a dialog answer that types into the dialog's text fields (null = leave), then OK. */
  static void type(final String[] texts)
  {
    BDialog.queue(new BDialog.Answer() { public int answer(String title, Object content, int buttons)
    {
      ArrayList f = FeSupport.find((BWidget)content, BTextField.class);
      // A null entry keeps that field as loaded, e.g. {null, "new", "new"} keeps the name and sets
      // only the password and confirmation.
      for (int i=0; i<texts.length; ++i) if (texts[i] != null) ((BTextField)f.get(i)).setText(texts[i]);
      return BDialog.OK;
    } });
  }

  @Test public void userManager() throws Exception
  {
    BWbView v = open("service/users");
    assertTrue(v instanceof BSedonaUserManager);
    BTable t = (BTable)FeSupport.first(v, BTable.class);
    BButton add = button(v, 0), edit = button(v, 1), delete = button(v, 2);
    BSedonaComponent users = (BSedonaComponent)v.getCurrentValue();
    // The app starts with two users.
    assertEquals(2, t.getModel().getRowCount());

    type(new String[] { "bob", "pw", "pw" });
    add.press();
    BSedonaComponent bob = (BSedonaComponent)users.get("bob");
    assertArrayEquals(UserUtil.credentials("bob", "pw"), ((javax.baja.sys.BBlob)bob.get("cred")).copyBytes());
    // A new user gets credentials from UserUtil.credentials and no permissions.
    assertEquals(0, ((javax.baja.sys.BInteger)bob.get("perm")).getInt());
    assertEquals(3, t.getModel().getRowCount());

    // row 0 (the first user) can be edited but not deleted
    t.getSelection().select(0); t.updateTable();
    // updateTable is called so the commands re-read the selection; the first row may be edited but
    // never deleted.
    assertTrue(edit.getCommand().isEnabled());
    assertFalse(delete.getCommand().isEnabled());

    // edit guest's password
    t.getSelection().deselectAll(); t.getSelection().select(1); t.updateTable();
    type(new String[] { null, "new", "new" });
    edit.press();
    assertArrayEquals(UserUtil.credentials("guest", "new"), ((javax.baja.sys.BBlob)((BSedonaComponent)users.get("guest")).get("cred")).copyBytes());

    // delete guest
    assertTrue(delete.getCommand().isEnabled());
    // YES confirms the deletion prompt.
    BDialog.queue(BDialog.YES);
    delete.press();
    assertNull(users.get("guest"));
  }

  @Test public void userManagerRefusesNames() throws Exception
  {
    BWbView v = open("service/users");
    BSedonaComponent users = (BSedonaComponent)v.getCurrentValue();
    // a duplicate name, then an invalid one: each gives an error and the dialog again; then cancel
    type(new String[] { "admin", "a", "a" });
    BDialog.queue(BDialog.OK);
    type(new String[] { "x y", "a", "a" });
    BDialog.queue(BDialog.OK);
    BDialog.queue(BDialog.CANCEL);
    button(v, 0).press();
    assertEquals(2, ((BSedonaComponent[])users.getChildren(BSedonaComponent.class)).length);
    String shown = BDialog.shown.toString();
    // Different first and last positions show the error appeared at least twice.
    assertTrue(shown, shown.indexOf("Cannot save user") != shown.lastIndexOf("Cannot save user"));
  }

  @Test public void logManager() throws Exception
  {
    BWbView v = open("service/logs");
    assertTrue(v instanceof BLogManager);
    BTable t = (BTable)FeSupport.first(v, BTable.class);
    assertEquals("sox", t.getModel().getValueAt(0, 0));
    assertEquals("warning", t.getModel().getValueAt(1, 1));
    // Column 0 is the name, so a release there changes nothing.
    t.getController().release(1, 0);      // not a level column
    assertFalse(v.isModified());
    // Column 6 on the sys row marks it "X", which saves as ordinal 0; the sox row keeps ordinal 4.
    t.getController().release(1, 6);      // sys: none
    assertTrue(v.isModified());
    assertEquals("X", t.getModel().getValueAt(1, 6));
    shell.getSaveCommand().invoke();
    BSedonaComponent sys = (BSedonaComponent)((BSedonaComponent)v.getCurrentValue()).get("sys");
    assertEquals(0, ((BDynamicEnum)sys.get("logLevel")).getOrdinal());
    assertEquals(4, ((BDynamicEnum)((BSedonaComponent)((BSedonaComponent)v.getCurrentValue()).get("sox")).get("logLevel")).getOrdinal());
  }

  @Test public void pstoreManager() throws Exception
  {
    BPstoreManager v = (BPstoreManager)open("service/pstore");
    BSedonaComponent svc = (BSedonaComponent)v.getCurrentValue();
    BTable t = (BTable)FeSupport.first(v, BTable.class);
    assertEquals(2, t.getModel().getRowCount());

    // layout: nothing selected, then a size that is no size, then 2 files of 1KB from 2048
    v.cmdLayout();
    // The earlier layout call ran with nothing selected and only showed a message; the first typed
    // size, 1XB, fails to parse.
    t.getSelection().select(0, 1);
    type(new String[] { "2048", "1XB" });
    try { v.cmdLayout(); fail(); } catch (NumberFormatException e) {}
    type(new String[] { "2048", "1KB" });
    v.cmdLayout();
    BSedonaComponent f1 = (BSedonaComponent)svc.get("f1"), hist = (BSedonaComponent)svc.get("hist");
    // Files are laid out consecutively from 2048 with 1 KB each: f1 at 2048, hist at 2048 + 1024 =
    // 3072.
    assertEquals(2048, f1.getInt(f1.getProperty("resvOffset")));
    assertEquals(3072, hist.getInt(hist.getProperty("resvOffset")));
    assertEquals(1024, hist.getInt(hist.getProperty("resvSize")));
    assertTrue(BDialog.shown.toString().contains("Select the files to lay out first"));
    assertEquals(3072, t.getModel().getValueAt(1, 3));   // the component events reload the table

    // add two files named log, log1
    type(new String[] { "log", "2" });
    // A count of 2 for the name log gives log and log1.
    v.cmdAdd();
    assertNotNull(svc.get("log"));
    assertNotNull(svc.get("log1"));
    assertEquals(4, t.getModel().getRowCount());

    // delete f1
    t.getSelection().deselectAll(); t.getSelection().select(0);
    // The table reloads from component events, so the row count drops to 3.
    v.cmdDelete();
    assertNull(svc.get("f1"));
    assertEquals(3, t.getModel().getRowCount());
  }

  @Test public void dateTimeService() throws Exception
  {
    BDateTimeServiceView v = (BDateTimeServiceView)open("service/time");
    BSedonaComponent svc = (BSedonaComponent)v.getCurrentValue();
    BTextField desired = (BTextField)FeSupport.find(v, BTextField.class).get(1);
    // The desired-time field starts at the epoch shown in the configured +1 hr zone.
    assertEquals("2000-01-01 01:00:00", desired.getText());   // epoch in the configured zone (+1 hr)

    // A time before the epoch is refused.
    desired.setText("1999-12-31 23:59:59");
    try { v.saveValue(); fail(); } catch (CannotSaveException e) {}

    BListDropDown zones = (BListDropDown)FeSupport.first(v, BListDropDown.class);
    desired.setText("2024-01-15 12:00:00");
    zones.select(zones.getList().indexOf("Asia/Tokyo"));
    // Field 4 shows the selected zone's offset; 9 hr saves as 32400 s.
    assertEquals("+9 hr", ((BTextField)FeSupport.find(v, BTextField.class).get(4)).getText());
    v.saveValue();
    assertEquals(32400, svc.getInt(svc.getProperty("utcOffset")));
    assertEquals("Asia/Tokyo", svc.getString(svc.getProperty("tz")));

    // to the system offset: the zone is cleared
    ((BRadioButton)FeSupport.first(v, BRadioButton.class)).press();
    // Choosing the system offset sets osUtcOffset and clears tz to an empty string.
    v.saveValue();
    assertEquals(BSedonaBoolean.True, svc.get("osUtcOffset"));
    assertEquals("", svc.getString(svc.getProperty("tz")));
  }

  File app;
  BWbShell shell;
}
