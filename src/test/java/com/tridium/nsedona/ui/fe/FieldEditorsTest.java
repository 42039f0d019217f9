/*
 * Builds each slot's field editor with BWbFieldEditor.makeFor from the slot value and its facets,
 * edits the editor's widgets, then checks what saveValue returns or which error it throws. Each
 * test reads components from a fresh copy of the fe app. Editors that open a dialog are driven by
 * queueing an answer with answer, which must happen before doEditPressed, since the answer runs
 * when the dialog is shown.
 */
package com.tridium.nsedona.ui.fe;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;

import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.sys.BBlob;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BValue;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.timezone.BTimeZone;
import javax.baja.timezone.TimeZoneDatabase;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import org.junit.Before;
import org.junit.Test;

import com.tridium.nsedona.BUsernameAndDigest;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.ui.datetime.BRwTimeZoneFE;
import com.tridium.workbench.fieldeditors.BDialogFE;

import sedona.util.UserUtil;

/** J12: each slot field editor, made for its slot as the property sheet makes it, loads the value and saves the edit back. */
public class FieldEditorsTest
{
  /**
   * A fresh copy per test keeps saves from one test out of the next; clearing dialogs drops queued
   * answers and recorded messages.
   */
  @Before public void setUp() throws Exception { app = FeSupport.copyApp(); BDialog.clear(); }

  /** The editor for that slot (named by the slot's fieldEditor facet or the value's agent), loaded. */
  BWbFieldEditor fe(BSedonaComponent c, String slot)
  {
    Property p = c.getProperty(slot);
    // Passing the slot facets lets a fieldEditor facet pick the editor; without it the value's own
    // agent decides.
    return BWbFieldEditor.makeFor(c.get(p), c.getSlotFacets(p));
  }

  /** Saves the editor into the slot and returns the slot's new value. */
  BValue save(BWbFieldEditor fe, BSedonaComponent c, String slot) throws Exception
  {
    // The slot is read back so the test checks what the component actually stored, not just what
    // the editor returned.
    c.set(slot, (BValue)fe.saveValue());
    return c.get(slot);
  }

  /**
   * Text fields are counted in tree order, as FeSupport.find walks the widget tree.
   */
  BTextField text(BWidget w, int i) { return (BTextField)FeSupport.find(w, BTextField.class).get(i); }

  /** Queues a dialog answer that acts on the dialog's content, then OK. */
  static void answer(final Edit e)
  {
    // The edit runs on the dialog's content widget and OK is returned, so the dialog's changes are
    // accepted.
    BDialog.queue(new BDialog.Answer() { public int answer(String title, Object content, int buttons) { e.edit((BWidget)content); return BDialog.OK; } });
  }
  interface Edit { void edit(BWidget content); }

  @Test public void sedonaBoolean() throws Exception
  {
    BSedonaComponent c = FeSupport.comp(app, "ovBool");
    BWbFieldEditor fe = fe(c, "out");
    BListDropDown dd = (BListDropDown)FeSupport.first(fe, BListDropDown.class);
    // Three choices, with index 2 selected for the loaded value; selecting index 1 saves True.
    assertEquals(3, dd.getList().getItemCount());
    assertEquals(2, dd.getSelectedIndex());
    dd.select(1);
    assertTrue(fe.isModified());
    assertEquals(BSedonaBoolean.True, save(fe, c, "out"));
  }

  @Test public void meta() throws Exception
  {
    BSedonaComponent c = FeSupport.comp(app, "ovInt");
    BDialogFE fe = (BDialogFE)fe(c, "meta");
    answer(new Edit() { public void edit(BWidget w)
    {
      ((BCheckBox)FeSupport.find(w, BCheckBox.class).get(2)).setSelected(true);
      text(w, 0).setText("3"); text(w, 1).setText("5");
    } });
    fe.doEditPressed();
    // The checkbox at index 2 and fields of 3 and 5 save as this packed value.
    assertEquals(BInteger.make(0x03050005), save(fe, c, "meta"));

    // no group, then a position out of range: each is refused and meta keeps its value
    answer(new Edit() { public void edit(BWidget w) { ArrayList b = FeSupport.find(w, BCheckBox.class); for (int i=0; i<4; ++i) ((BCheckBox)b.get(i)).setSelected(false); } });
    // This dialog unchecks all four groups and is refused with an "At least one group" message.
    fe.doEditPressed();
    answer(new Edit() { public void edit(BWidget w) { text(w, 0).setText("300"); } });
    // Position 300 is refused as out of range.
    fe.doEditPressed();
    // After both refusals the editor still holds the value saved before them.
    assertEquals(BInteger.make(0x03050005), fe.saveValue());
    assertTrue(BDialog.shown.toString(), BDialog.shown.toString().contains("At least one group"));
    assertTrue(BDialog.shown.toString().contains("out-of-range"));
  }

  @Test public void duration() throws Exception
  {
    BSedonaComponent c = FeSupport.comp(app, "service/pstore/hist");
    BWbFieldEditor fe = fe(c, "interval");
    // Field 1 shows 15; entering 1 and 30 saves 90, so field 0 counts 60 of field 1's units.
    assertEquals("15", text(fe, 1).getText());
    text(fe, 0).setText("1"); text(fe, 1).setText("30");
    assertEquals(BInteger.make(90), save(fe, c, "interval"));
    text(fe, 0).setText("25");
    // 25 in the first field cannot be saved, and saveValue throws rather than returning a value.
    try { fe.saveValue(); fail(); } catch (CannotSaveException e) {}
  }

  @Test public void timeOfDay() throws Exception
  {
    BWbFieldEditor fe = BWbFieldEditor.makeFor(BInteger.make(615), BFacets.make("fieldEditor", "nsedona:TimeOfDayFE"));
    // 615 splits as 10 × 60 + 15; changing the second field to 20 gives 620.
    assertEquals("10", text(fe, 0).getText());
    assertEquals("15", text(fe, 1).getText());
    text(fe, 1).setText("20");
    assertEquals(BInteger.make(620), fe.saveValue());
  }

  @Test public void timeZone() throws Exception
  {
    BRwTimeZoneFE fe = new BRwTimeZoneFE();
    fe.loadValue(TimeZoneDatabase.getTimeZone("Europe/Paris"));
    BListDropDown dd = (BListDropDown)FeSupport.first(fe, BListDropDown.class);
    assertEquals("Europe/Paris", dd.getSelectedItem());
    // UTC is not offered in the zone list.
    assertEquals(-1, dd.getList().indexOf("UTC"));
    dd.select(dd.getList().indexOf("Asia/Tokyo"));
    assertEquals("Asia/Tokyo", ((BTimeZone)fe.saveValue()).getId());
  }

  @Test public void setIntOverride() throws Exception
  {
    BSedonaComponent c = FeSupport.comp(app, "ovInt");
    BWbFieldEditor fe = fe(c, "set");
    assertEquals("5", text(fe, 0).getText());
    BListDropDown dd = (BListDropDown)FeSupport.first(fe, BListDropDown.class);
    assertEquals("15 Minutes", dd.getSelectedItem().toString());
    text(fe, 0).setText("-7");
    dd.select(4);
    // The int is saved in the high 32 bits and the duration in ms in the low bits: -7 shifted left
    // 32, OR'd with 3600000 (one hour, item 4).
    assertEquals(BLong.make((-7L << 32) | 3600000L), save(fe, c, "set"));

    // reloaded with no duration: permanent, and the hour left in the field is not saved back
    fe.loadValue(BLong.make(5L << 32));
    // A zero low word loads as Permanent.
    assertEquals("Permanent", dd.getSelectedItem().toString());
    // The saved value keeps the zero duration even though the field still holds an hour.
    assertEquals(BLong.make(5L << 32), fe.saveValue());
  }

  @Test public void setFloatOverride() throws Exception
  {
    // The float's bits go in the high word and 60000 ms in the low word; saving without edits must
    // return the same long.
    long v = ((long)Float.floatToIntBits(1.5f) << 32) | 60000L;
    BWbFieldEditor fe = BWbFieldEditor.makeFor(BLong.make(v), BFacets.make("fieldEditor", "nsedona:SetFloatOverrideFE"));
    assertEquals("1.5", text(fe, 0).getText());
    assertEquals(BLong.make(v), fe.saveValue());
  }

  @Test public void setBoolOverride() throws Exception
  {
    BSedonaComponent c = FeSupport.comp(app, "ovBool");
    BWbFieldEditor fe = fe(c, "set");
    BListDropDown dd = (BListDropDown)FeSupport.first(fe, BListDropDown.class);
    assertEquals("15 Minutes", dd.getSelectedItem().toString());
    // The minutes field is editable only while the last item, custom, is selected.
    assertFalse(text(fe, 1).isEditable());
    dd.select(dd.getList().getItemCount()-1);   // custom
    assertTrue(text(fe, 1).isEditable());
    text(fe, 1).setText("20");
    // 20 custom minutes save as 20 × 60000 = 1200000 ms.
    assertEquals(BInteger.make(1200000), save(fe, c, "set"));

    // reloaded with no duration: permanent, and the custom 20 minutes are not saved back
    fe.loadValue(BInteger.make(0));
    assertEquals("Permanent", dd.getSelectedItem().toString());
    assertFalse(text(fe, 1).isEditable());
    // Reloading 0 selects Permanent and locks the minutes field again, so the custom 20 are
    // dropped.
    assertEquals(BInteger.make(0), fe.saveValue());
  }

  @Test public void groupPermissions() throws Exception
  {
    BSedonaComponent c = FeSupport.comp(app, "service/users/guest");
    BDialogFE fe = (BDialogFE)fe(c, "perm");
    // The press lands on row 1, column 5 of the permission table.
    answer(new Edit() { public void edit(BWidget w) { ((BTable)FeSupport.first(w, BTable.class)).getController().press(1, 5); } });
    fe.doEditPressed();
    // group 2 W implies r, w and R
    assertEquals(BInteger.make(0x01 | 0x1b00), save(fe, c, "perm"));
  }

  @Test public void provPermissions() throws Exception
  {
    BSedonaComponent c = FeSupport.comp(app, "service/users/admin");
    BDialogFE fe = (BDialogFE)fe(c, "prov");
    answer(new Edit() { public void edit(BWidget w) { ((BCheckBox)FeSupport.find(w, BCheckBox.class).get(1)).setSelected(false); } });
    fe.doEditPressed();
    // Clearing checkbox 1 of admin's provisioning rights leaves 5.
    assertEquals(BInteger.make(5), save(fe, c, "prov"));
  }

  @Test public void usernameAndDigest() throws Exception
  {
    BWbFieldEditor fe = BWbFieldEditor.makeFor(new BUsernameAndDigest());
    // The three fields are name, password and confirmation; the digest must equal
    // UserUtil.credentials of name and password.
    text(fe, 0).setText("bob"); text(fe, 1).setText("x"); text(fe, 2).setText("x");
    BUsernameAndDigest v = (BUsernameAndDigest)fe.saveValue();
    assertEquals("bob", v.getUsername());
    assertArrayEquals(UserUtil.credentials("bob", "x"), v.getDigest().copyBytes());

    text(fe, 2).setText("y");
    assertRefused(fe, "passwordNotConfirmed");
    // The confirmation still differs here, yet the key is invalidName.tooLong, so the name is
    // checked before the confirmation.
    text(fe, 0).setText("toolongname");
    assertRefused(fe, "invalidName.tooLong");
    text(fe, 0).setText("a b");
    assertRefused(fe, "invalidName.invalidChar");

    // an existing user with a digest: the name is fixed and a new password is asked for
    fe = BWbFieldEditor.makeFor(new BUsernameAndDigest("bob", BBlob.make(UserUtil.credentials("bob", "x"))));
    assertEquals("bob", text(fe, 0).getText());
    // With an existing digest the name field is read-only and only the password can change.
    assertFalse(text(fe, 0).isEditable());
    text(fe, 1).setText("z"); text(fe, 2).setText("z");
    assertArrayEquals(UserUtil.credentials("bob", "z"), ((BUsernameAndDigest)fe.saveValue()).getDigest().copyBytes());
  }

  static void assertRefused(BWbFieldEditor fe, String key) throws Exception
  {
    // fail(key) names the refusal that did not happen; the catch compares the exception's key.
    try { fe.saveValue(); fail(key); }
    catch (LocalizableRuntimeException e) { assertEquals(key, e.getKey()); }
  }

  /**
   * Set by setUp before each test.
   */
  File app;
}
