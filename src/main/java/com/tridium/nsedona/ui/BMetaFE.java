/*
 * Field editor for an int "meta" value that packs four group flags into bits 0-3 and an x and y
 * position of 0-255 each into bits 24-31 and 16-23. Loading copies the int into the meta field,
 * and the label shows only the selected groups. The edit button opens a dialog seeded from meta;
 * OK re-packs meta, refreshes the label and marks the editor modified. Saving just wraps the
 * current meta.
 */
package com.tridium.nsedona.ui;

import com.tridium.ui.theme.Theme;
import com.tridium.workbench.fieldeditors.BDialogFE;

import javax.baja.gx.BInsets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.CannotSaveException;

public class BMetaFE
  extends BDialogFE
{
  /**
   * The label starts empty; updateText fills it once a value is loaded.
   */
  public BMetaFE()
  {
    BFlowPane main = new BFlowPane();
    main.add(null, label = new BLabel());
    main.add(null, getEditButton() );
    setContent( main );
  }
  protected void doSetReadonly( boolean readOnly )
  {
    // Read-only mode hides the edit button, so meta cannot change from the UI.
    getEditButton().setVisible( !readOnly );
  }

  protected void doLoadValue( BObject value, Context cx )
  {
    // The value must be a BInteger, and the whole int is kept, including any bits outside the
    // groups and position.
    meta = ((BInteger)value).getInt();
    updateText();
  }

  protected BObject doSaveValue( BObject val, Context cx )
    throws CannotSaveException
  {
    return BInteger.make( meta );
  }

  public void doEditPressed()
  {
    BCheckBox group1 = new BCheckBox("Group 1");
    BCheckBox group2 = new BCheckBox("Group 2");
    BCheckBox group3 = new BCheckBox("Group 3");
    BCheckBox group4 = new BCheckBox("Group 4");

    // Each checkbox starts checked when its flag bit is set in meta.
    if( (meta & 0x1) > 0 )
      group1.setSelected(true);
    if( (meta & 0x2) > 0 )
      group2.setSelected(true);
    if( (meta & 0x4) > 0 )
      group3.setSelected(true);
    if( (meta & 0x8) > 0 )
      group4.setSelected(true);

    BGridPane groups = new BGridPane(1);
    groups.add(null, new BLabel("Groups", Theme.widget().getBoldText()));
    groups.add(null, group1);
    groups.add(null, group2);
    groups.add(null, group3);
    groups.add(null, group4);

    BTextField x = new BTextField("", 4);
    BTextField y = new BTextField("", 4);

    // x position is kept in bits 24-31, y position in bits 16-23
    x.setText( Integer.toString( (meta>>24) & 0xff ) );
    y.setText( Integer.toString( (meta>>16) & 0xff ) );

    BGridPane pos = new BGridPane(2);
    pos.add(null, new BLabel("x"));
    pos.add(null, x);
    pos.add(null, new BLabel("y"));
    pos.add(null, y);

    BGridPane position = new BGridPane(1);
    position.add(null, new BLabel("Position", Theme.widget().getBoldText()));
    position.add(null, pos);

    BGridPane main = new BGridPane(2);
    main.setRowAlign(BValign.top);
    main.setColumnGap(20);
    main.add(null, groups);
    main.add(null, position);

    // The dialog is modal. Only OK changes meta; Cancel leaves the editor untouched.
    if (BDialog.OK == BDialog.open( this, "Meta", new BBorderPane( main, BInsets.make(10,20,10,20)), BDialog.OK | BDialog.CANCEL ))
    {
      int g = 0;
      if( group1.isSelected() )
        g |= 0x00000001;
      if( group2.isSelected() )
        g |= 0x00000002;
      if( group3.isSelected() )
        g |= 0x00000004;
      if( group4.isSelected() )
        g |= 0x00000008;

      // The dialog has already closed when this check runs, so a rejected edit is dropped and the
      // user must reopen it.
      if( g == 0 )
      {
        BDialog.error(this, "At least one group must be selected.");
        return;
      }

      // getPos has already shown its own error when it returns -1, so a negative result just
      // abandons the edit.
      int xx = getPos( x.getText() );
      if( xx < 0 )
        return;

      int yy = getPos( y.getText() );
      if( yy < 0 )
        return;

      meta = 0;
      // For example, x=10, y=20 with groups 1 and 2 gives 0x0A140003. Bits 4-15 come out zero, and
      // an x of 128 or more makes meta negative, which the &0xff decode in doEditPressed still
      // reads back correctly.
      meta = (xx << 24) | (yy << 16) | g;
      updateText();
      // Marking the editor modified is what gets doSaveValue called with the new meta.
      setModified();
    }
  }

  /**
   * Returns the parsed position, or -1 after showing an error when the text is not an integer
   * (such as an empty field) or falls outside 0-255, the range that fits the 8-bit field. For
   * example, "300" is rejected as out of range.
   */
  int getPos( String pos )
  {
    int i = 0;
    try
    {
      i = Integer.parseInt( pos );
    }
    catch( Exception e )
    {
      BDialog.error( this, "Invalid position: " + pos);
      return -1;
    }

    if( i < 0 || i > 0xff )
    {
      BDialog.error( this, "Position out-of-range [0-255]: " + i);
      return -1;
    }
    return i;
  }

  /**
   * Builds the label from the group bits only, putting a comma before every group after the first.
   * Groups 1 and 3 give "Group [1,3]", and no groups give "Group []".
   */
  void updateText()
  {
    boolean commaNeeded = false;
    StringBuffer sb = new StringBuffer("Group [");
    if( (meta & 0x1) > 0 )
    {
      commaNeeded = true;
      sb.append("1");
    }

    if( (meta & 0x2) > 0 )
    {
      if(!commaNeeded)
        commaNeeded = true;
      else
        sb.append(",");

      sb.append("2");
    }

    if( (meta & 0x4) > 0 )
    {
      if(!commaNeeded)
        commaNeeded = true;
      else
        sb.append(",");

      sb.append("3");
    }

    if( (meta & 0x8) > 0 )
    {
      if(!commaNeeded)
        commaNeeded = true;
      else
        sb.append(",");

      sb.append("4");
    }
    sb.append("]");

    label.setText(sb.toString());
  }

  public Type getType()
  {
    return TYPE;
  }

  BLabel label;
  int meta;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BMetaFE.class);

}
