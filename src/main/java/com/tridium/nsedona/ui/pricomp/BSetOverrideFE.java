/*
 * Edits a BLong that packs an override value in its high 32 bits and a duration in milliseconds in
 * its low 32 bits. Subclasses choose the value type through getValueType and getValueDefault.
 * doLoadValue stores the long in combiValue, which getValue and getDuration decode. The first load
 * builds a value editor for the decoded value plus a drop-down of preset durations beside a
 * relative-time field. Selecting an item runs doListChanged to load its millis into the field, and
 * doSaveValue reads both editors and packs them again with combineValAndDuration.
 */
package com.tridium.nsedona.ui.pricomp;

import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BSetOverrideFE is used to set the value of the SetOverride components,
 * part of the PriComp palette.
 *   
 */
public abstract class BSetOverrideFE
  extends BWbFieldEditor
{

  /**
   * Action with no argument linked to the drop-down's listActionPerformed topic in build; Niagara
   * runs it through doListChanged.
   */
  public static final Action listChanged = newAction(0, null);

  public static final Type TYPE = Sys.loadType(BSetOverrideFE.class);

  public Type getType()
  {
    return TYPE;
  }

  /**
   * List changed
   */
  public void listChanged()
  {
    invoke(listChanged, null, null);
  }

///////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BSetOverrideFE()
  {
  }

///////////////////////////////////////////////////////////
// Load
///////////////////////////////////////////////////////////

  protected void doSetReadonly(boolean readonly)
  {
    // The widgets stay null until the first load builds them; build applies isReadonly for calls
    // made before that.
    if (valField != null)
      valField.setReadonly(readonly);
    if (durMode != null)
      durMode.setEnabled(!readonly);
    if (durField != null)
      durField.setReadonly(readonly);
  }

  /**
   * Load the BComponent.
   */
  protected void doLoadValue(BObject value, Context cx)
  {
    // This must run before build, which creates the value editor from the type that getValue
    // decodes out of combiValue.
    setValue(value);

    Duration curMode = perm;
    // Built once with perm as the mode, so every entry of durations is listed and the default
    // facets stay.
    if (!init)
    {
      build(curMode);
      init = true;
    }

    durMode.setSelectedItem(curMode);
    // The field follows the perm selection, so an earlier load's duration is not saved back.
    doListChanged();

    long millis = getDuration().getMillis();

    if (millis != 0) // not perm
    {
      boolean found = false;
      // Example: a stored 0x00000005000DBBA0 has a low word of 900000 ms, which matches min15, so
      // min15 is selected and the field is locked at 15 minutes.
      for (int i = 0; i < durations.length; i++)
      {
        if ((durations[i] != custom) && (millis == durations[i].millis))
        {
          durMode.setSelectedItem(durations[i]);
          durField.loadValue(getDuration(), durationEditorFacets);
          durField.setReadonly(true);
          found = true;
          break;
        }
      }
      // No preset matches, so custom is chosen and the field is unlocked with the stored time. If
      // custom cannot be selected, perm is selected while the field still shows that time.
      if (!found)
      {
        try
        {
          durMode.setSelectedItem(custom);
        }
        catch (Exception e)
        {
          durMode.setSelectedItem(perm);
        }
        durField.loadValue(getDuration(), durationEditorFacets);
        durField.setReadonly(false);
      }
    }

    // The decoded value is loaded on every load, not only when the editor is first built.
    if (valField != null)
      valField.loadValue(getValue(), cx);
  }

  /**
   * Save the BComponent.
   */
  protected BObject doSaveValue(BObject original, Context cx)
    throws Exception
  {
    BRelTime duration = (BRelTime)durField.saveValue();
    BObject val;
    // Without a value editor, the subclass default is packed into the high word instead.
    if (valField != null)
      val = valField.saveValue();
    else
      val = getValueDefault();

    // combiValue keeps the packed result so that getValue and getDuration match what was saved.
    this.combiValue = combineValAndDuration(val, duration);

    return BLong.make(this.combiValue);
  }



///////////////////////////////////////////////////////////
// Build
///////////////////////////////////////////////////////////

  void build(Duration curMode)
  {
    BGridPane pane = new BGridPane(2);
    pane.setColumnGap(10);

    // value
    BValue valObj = (BValue)getValue();
    // getValue returns null for a type it does not decode; in that case no value row is shown.
    if (valObj != null)
    {
      valField = makeFor(valObj);
      pane.add(null, new BLabel(lex.getText("override.value")));
      pane.add(null, valField);
      linkTo(null, valField, pluginModified, setModified);
      linkTo(null, valField, actionPerformed, actionPerformed);
    }

    long millis = curMode.millis;
    boolean inList = false;
      
    durMode = new BListDropDown();
    for (int i = 0; i < durations.length; i++)
    {
      // A zero curMode admits every entry. A positive one admits only presets whose positive
      // millis do not exceed it; for example, hour2 admits min1 through hour2.
      if ((millis == 0) || ((durations[i].millis > 0) && (durations[i].millis <= millis)))
      {
        durMode.getList().addItem(durations[i]);
        if (!inList)
          inList = (curMode == durations[i]);
      }
    }
    if (!inList) // if current mode isn't already in the list of items
      durMode.getList().addItem(curMode); // add it as the initial selection
    else
    { // item already in list
      if (millis > 0)
        durMode.getList().addItem(custom); // add in custom option
    }
    durMode.setSelectedItem(curMode);
    // One link marks the editor modified and the other runs listChanged, so the field follows each
    // new selection.
    linkTo(durMode, BListDropDown.listActionPerformed, setModified);
    linkTo(durMode, BListDropDown.listActionPerformed, listChanged);

    // With a positive mode the field range becomes 1 ms up to that mode's millis.
    if (millis > 0)
    durationEditorFacets = BFacets.make("min", BRelTime.make(1L),
      "max", BRelTime.make(millis), "showMilliseconds", BBoolean.TRUE);

    durField = makeFor(BRelTime.DEFAULT, durationEditorFacets);
    durField.loadValue(BRelTime.DEFAULT);
    // doListChanged needs both durMode and durField, so it runs only after the field is made.
    doListChanged();
    linkTo(null, durField, pluginModified, setModified);
    linkTo(null, durField, actionPerformed, actionPerformed);

    BGridPane durPane = new BGridPane(2);
    durPane.add(null, durMode);
    durPane.add(null, durField);
    pane.add(null, new BLabel(lex.getText("override.duration")));
    pane.add(null, durPane);

    setContent(pane);

    // The current readonly state is applied here because doSetReadonly may have run before the
    // widgets existed.
    if (isReadonly())
    {
      if (valField != null)
        valField.setReadonly(true);
      if (durMode != null)
        durMode.setEnabled(false);
      if (durField != null)
        durField.setReadonly(true);
    }
  }

  /**
   * Override combo box changed
   */
  public void doListChanged()
  {
    // The field is reloaded with the selected item's millis, so perm and custom both show 0 ms.
    // Presets then lock the field while custom leaves it editable.
    Duration curMode = (Duration)durMode.getSelectedItem();
    durField.loadValue(BRelTime.make(curMode.millis), durationEditorFacets);
    boolean readonly = false;
    for (int i = 0; i < durations.length; i++)
    {
      if ((durations[i] != custom) && (curMode == durations[i]))
      {
        readonly = true;
        break;
      }
    }
    durField.setReadonly(readonly);
  }

  /**
   * Packs the value into the high 32 bits and the duration millis into the low 32 bits.
   */
  long combineValAndDuration(BObject val, BRelTime duration)
  {
    // highVal stays 0 for any other type. A float is stored as its IEEE bit pattern, so 1.0f gives
    // 0x3F800000, and booleans are stored as their ordinal.
    int highVal = 0;
    Type valType = val.getType();
    if (valType == BInteger.TYPE)
      highVal = ((BInteger)val).getInt();
    else if (valType == BFloat.TYPE)
      highVal = Float.floatToIntBits(((BFloat)val).getFloat());
    else if (valType == BBoolean.TYPE)
      highVal = ((BBoolean)val).getOrdinal();
    else if (valType == BSedonaBoolean.TYPE)
      highVal = ((BSedonaBoolean)val).getOrdinal();

    // The duration is masked to 32 bits; the field's max facet refuses longer values. Example: int
    // 5 with 900000 ms gives 0x00000005000DBBA0.
    return ((long)highVal << 32L) | (duration.getMillis() & 0xFFFFFFFFL);
  }

  void setValue(BObject val)
  {
    combiValue = ((BLong)val).getLong();
  }

  abstract Type getValueType();

  abstract BObject getValueDefault();

  BObject getValue()
  {
    // An arithmetic shift followed by the cast keeps the high word exactly, sign included:
    // 0xFFFFFFFF000DBBA0 gives -1.
    int highVal = (int)(combiValue >> 32L);

    // Both boolean types come back as a BSedonaBoolean built from the stored int; any other type
    // yields null.
    if (getValueType() == BInteger.TYPE)
      return BInteger.make(highVal);
    else if (getValueType() == BFloat.TYPE)
      return BFloat.make(Float.intBitsToFloat(highVal));
    else if (getValueType() == BBoolean.TYPE)
      return BSedonaBoolean.make(highVal);
    else if (getValueType() == BSedonaBoolean.TYPE)
      return BSedonaBoolean.make(highVal);
    return null;
  } 

  BRelTime getDuration()
  {
    // The low word is read as unsigned, so 0xFFFFFFFF gives 4294967295 ms, not -1.
    return BRelTime.make(combiValue & 0xFFFFFFFFL);
  }


  /**
   * Drop-down item: toString supplies the lexicon text and millis the length loaded into the
   * field. Items are matched by identity, since perm and custom share 0 millis.
   */
  static class Duration
  {
    Duration(String key, long duration)
    {
      this.string = lex.getText(key);
      this.millis = duration;
    }

    public String toString()
    {
      return string;
    }

    String string;
    long millis;
  }

///////////////////////////////////////////////////////////
// Attributes
///////////////////////////////////////////////////////////

  static final BRelTime maxOverrideDur = BRelTime.make(0L);

  static final Lexicon lex = Lexicon.make(BSetOverrideFE.class);

  static final Duration perm = new Duration("override.perm", 0l); // no duration
  static final Duration min1 = new Duration("override.min1", 60000l);
  static final Duration min15 = new Duration("override.min15", 60000l*15);
  static final Duration min30 = new Duration("override.min30", 60000l*30);
  static final Duration hour1 = new Duration("override.hour1", 60000l*60);
  static final Duration hour2 = new Duration("override.hour2", 60000l*60*2);
  static final Duration hour3 = new Duration("override.hour3", 60000l*60*3);
  static final Duration custom = new Duration("override.custom", 0l);
  static final Duration[] durations = new Duration[]
  {
    perm, min1, min15, min30, hour1, hour2, hour3, custom
  };


  boolean init = false;
  /**
   * Packed long shared by setValue, doSaveValue, getValue and getDuration.
   */
  long combiValue = 0L;
  /**
   * The default range is 0 to 0xFFFFFFFF ms, about 49.7 days, the most that the low word can hold.
   */
  Context durationEditorFacets = BFacets.make("min", BRelTime.make(0L),
    "max", BRelTime.make(0xFFFFFFFFL), "showMilliseconds", BBoolean.TRUE);

  /**
   * Stays null when getValue returned null during build.
   */
  BWbFieldEditor valField;
  BListDropDown durMode;
  BWbFieldEditor durField;

}
