/*
 * Field editor that shows a BSedonaBoolean as a drop-down of False, True and, where allowed, Null,
 * each with an icon. Loading rebuilds the list and selects the item at the value's ordinal; saving
 * turns the selected index back into a value with make. This means the list order and the ordinals
 * must stay aligned. Drop-down edits and actions are linked to the editor's modified and action
 * events.
 */
package com.tridium.nsedona.ui;

import javax.baja.gx.BImage;
import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextDropDown;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Field editor for BSedonaBoolean
 *
 */
public class BSedonaBooleanFE
    extends BWbFieldEditor
{

  protected void doSetReadonly( boolean readonly )
  {
    combo.setDropDownEnabled( !readonly );
  }

  protected void doLoadValue( BObject value, Context cx )
  {
    String trueText = BSedonaBoolean.True.toString( cx );
    String falseText = BSedonaBoolean.False.toString( cx );
    String nullText = BSedonaBoolean.Null.toString( cx );
    BSedonaBoolean bool = (BSedonaBoolean) value;
    // With no context, Null is always offered. Otherwise the "allowNull" facet decides, defaulting
    // to true, but a current value of Null forces it on so the value stays selectable. For
    // example, with the facet set to false and a value of True, only two items are shown.
    boolean allowNull = true;
    if( cx != null )
      allowNull = cx.getFacets().getb( "allowNull", true ) | bool.isNull();
    combo.getList().removeAllItems();

    combo.getList().removeAllItems();
    combo.getList().addItem( falseIcon, falseText );
    combo.getList().addItem( trueIcon, trueText );
    if( allowNull )
      combo.getList().addItem( nullIcon, nullText );

    // Selecting by ordinal works only because the items are added in the order False, True, Null.
    combo.setSelectedIndex( bool.getOrdinal() );
  }

  protected BObject doSaveValue( BObject value, Context cx )
  {
    return BSedonaBoolean.make( combo.getSelectedIndex() );
  }

  private final void initCombo()
  {
    combo = new BListDropDown();
  }

  /**
   * The combo is created first because setContent and both links need it.
   */
  public BSedonaBooleanFE()
  {
    initCombo();
    setContent( combo );
    // A change in the drop-down marks the editor modified, and an action in the drop-down fires
    // the editor's own actionPerformed.
    linkTo( "lk0", combo, BTextDropDown.valueModified, setModified );
    linkTo( "lk1", combo, BTextDropDown.actionPerformed, actionPerformed );
  }

  BListDropDown combo;
  /**
   * The icons are static, so all editor instances share them.
   */
  static final BImage trueIcon = BImage.make("module://icons/x16/shapes/circleGreen.png");
  static final BImage falseIcon = BImage.make("module://icons/x16/shapes/circleRed.png");
  static final BImage nullIcon = BImage.make("module://icons/x16/questionMark.png");

  public Type getType()
  {
    return TYPE;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaBooleanFE.class);

}
