/*
 * Edits a BInteger that holds an override duration in milliseconds, using a drop-down of preset
 * durations beside a relative-time field. The first doLoadValue builds both widgets once. Every
 * load then selects perm, runs doListChanged, and moves the selection to the preset whose millis
 * equal the stored duration, or else to custom. Choosing an item fires the listChanged action,
 * whose handler doListChanged copies the item's millis into the field and locks the field for
 * presets. doSaveValue reads the field back into the shared duration int.
 */
package com.tridium.nsedona.ui.pricomp;

import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BSetBoolOverrideFE is used to set the value of the SetBoolOverride component,
 * part of the PriComp palette.
 *   
 */
public class BSetBoolOverrideFE
  extends BWbFieldEditor
{

  /**
   * Action with no argument that build links to the drop-down's listActionPerformed topic; Niagara
   * runs it through doListChanged.
   */
  public static final Action listChanged = newAction(0, null);

  public static final Type TYPE = Sys.loadType(BSetBoolOverrideFE.class);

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
  public BSetBoolOverrideFE()
  {
  }

///////////////////////////////////////////////////////////
// Load
///////////////////////////////////////////////////////////

  protected void doSetReadonly(boolean readonly)
  {
    // The widgets exist only after the first load builds them, so readonly can be set while they
    // are null; build applies isReadonly for that case.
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
    this.duration = ((BInteger)value).getInt();

    Duration curMode = perm;
    // Built once with perm as the mode, so the list holds every entry of durations and the field
    // keeps the default facets.
    if (!init)
    {
      build(curMode);
      init = true;
    }

    // Start from perm, with its zero duration in the field, then replace it below if the stored
    // duration is nonzero.
    durMode.setSelectedItem(curMode);
    doListChanged();

    long millis = getDuration().getMillis();

    if (millis != 0) // not perm
    {
      boolean found = false;
      // Example: a stored 900000 ms equals min15's millis, so min15 is selected and the field
      // shows 15 minutes, locked. custom is skipped because its zero millis only marks the
      // editable choice.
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
      // No preset matches, for example 120000 ms, so custom is chosen and the field is unlocked
      // with the stored time. If custom cannot be selected, the list falls back to perm while the
      // field still shows the stored time.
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
  }

  /**
   * Save the BComponent.
   */
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    BRelTime relTime = (BRelTime)durField.saveValue();
    // Milliseconds are cast to int; the field's max facet refuses a duration above about 24.8 days.
    this.duration = (int)relTime.getMillis();

    return BInteger.make(this.duration);
  }



///////////////////////////////////////////////////////////
// Build
///////////////////////////////////////////////////////////

  void build(Duration curMode)
  {
    BGridPane pane = new BGridPane(2);
    pane.setColumnGap(10);

    long millis = curMode.millis;
    boolean inList = false;
      
    durMode = new BListDropDown();
    for (int i = 0; i < durations.length; i++)
    {
      // A zero curMode such as perm admits every entry. A positive one admits only presets whose
      // positive millis do not exceed it; for example, hour1 admits min1 through hour1, leaving
      // out perm and custom.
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
    // Both links fire on a selection: one marks the editor modified, the other runs listChanged so
    // the field follows the new item.
    linkTo(durMode, BListDropDown.listActionPerformed, setModified);
    linkTo(durMode, BListDropDown.listActionPerformed, listChanged);

    // With a positive mode the field is limited to between 1 ms and that mode's millis; otherwise
    // the default facets stay.
    if (millis > 0)
      durationEditorFacets = BFacets.make("min", BRelTime.make(1L),
        "max", BRelTime.make(millis), "showMilliseconds", BBoolean.TRUE);

    // doListChanged below needs both durMode and durField to exist, so it runs only after the
    // field is made.
    durField = makeFor(BRelTime.DEFAULT, durationEditorFacets);
    durField.loadValue(BRelTime.DEFAULT);
    doListChanged();
    // Edits in the field mark this editor modified, and its action events are passed on as this
    // editor's actionPerformed.
    linkTo(null, durField, pluginModified, setModified);
    linkTo(null, durField, actionPerformed, actionPerformed);

    BGridPane durPane = new BGridPane(2);
    durPane.add(null, durMode);
    durPane.add(null, durField);
    pane.add(null, new BLabel(lex.getText("override.duration")));
    pane.add(null, durPane);

    setContent(pane);

    if (isReadonly())
    {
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
    // The cast holds because only Duration objects are added to the list. The field is reloaded
    // with the item's millis, so perm and custom both show 0 ms.
    Duration curMode = (Duration)durMode.getSelectedItem();
    durField.loadValue(BRelTime.make(curMode.millis), durationEditorFacets);
    boolean readonly = false;
    // Presets lock the field, while custom stays editable so the user can type a time.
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

  BRelTime getDuration()
  {
    return BRelTime.make(duration);
  }

  /**
   * Drop-down item: toString gives the lexicon text shown in the list, and millis gives the length
   * the field loads. Items are compared by identity, since perm and custom share 0 millis.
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

  static final Lexicon lex = Lexicon.make(BSetBoolOverrideFE.class);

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

  /**
   * Set after the first build so later loads reuse the same widgets.
   */
  boolean init = false;
  int duration = 0;
  /**
   * The default range is 0 to Integer.MAX_VALUE ms, so any saved field value fits the int
   * duration; each loadValue of the field passes these facets.
   */
  Context durationEditorFacets = BFacets.make("min", BRelTime.make(0L),
    "max", BRelTime.make(Integer.MAX_VALUE), "showMilliseconds", BBoolean.TRUE);

  BListDropDown durMode;
  BWbFieldEditor durField;

}
