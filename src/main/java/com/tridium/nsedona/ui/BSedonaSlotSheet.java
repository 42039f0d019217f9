/*
 * Shows a Sedona component as a three-column table of name, type and facets. When the view loads a
 * value, doLoadValue casts it to BSedonaComponent and builds a Model. The Model copies the
 * component's declared slots, then its child components, into a Slot array once. The table then
 * reads its rows from that array through the TableModel callbacks. Headings and icons are static
 * constants computed when the class loads.
 */
package com.tridium.nsedona.ui;

import com.tridium.nsedona.sys.BSedonaComponent;

import java.util.ArrayList;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.view.BWbView;

/**
 * Table view listing the slots and child components of a Sedona component.
 */
public class BSedonaSlotSheet
  extends BWbView
{

  public static final Type TYPE = Sys.loadType(BSedonaSlotSheet.class);

  public Type getType() { return TYPE; }
  
  static final UiLexicon lex = UiLexicon.bajaui;
  /**
   * Column headings are resolved once from the bajaui lexicon; getColumnName returns them for
   * columns 0, 1 and 2.
   */
  static final String lexName = lex.getText("slotsheet.name");
  static final String lexType = lex.getText("slotsheet.type");
  static final String lexFacets = lex.getText("slotsheet.facets");
  /**
   * Row icons: propIcon marks properties and child components, and actionIcon marks every slot for
   * which isProp() is false.
   */
  static final BImage propIcon = BImage.make("module://icons/x16/object.png");
  static final BImage actionIcon = BImage.make("module://icons/x16/shapes/circleGreen.png");

/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

  /////////////////////////////////////////////////////////////////
  //  doLoadValue
  /////////////////////////////////////////////////////////////////

  public void doLoadValue(BObject value, Context context)
  {
    // The cast throws ClassCastException for any value that is not a Sedona component. A new table
    // and model are built on each load, so the view reflects the component as of that call.
    BSedonaComponent t = (BSedonaComponent)value;
    BTable table = new BTable(new Model(t));
    setContent(new BBorderPane(table, BBorder.inset, BInsets.DEFAULT));
  }

  /////////////////////////////////////////////////////////////////
  // Inner Classes
  /////////////////////////////////////////////////////////////////

  class Model extends TableModel
  {
    public Model(BSedonaComponent c)
    {
      // Rows keep declaration order, with type slots first and then children. A component with 4
      // slots and 2 children yields rows 0-3 for the slots and rows 4-5 for the children.
      ArrayList list = new ArrayList();
      sedona.Type type = c.stype();
      for(int i=0; i<type.slots.length; ++i)
      {
        Slot slot = new Slot();
        slot.name   = type.slots[i].name;
        slot.type   = type.slots[i].type.qname;
        slot.facets = type.slots[i].facets.toString();
        slot.icon   = type.slots[i].isProp() ? propIcon : actionIcon;
        list.add(slot);
      }
      BSedonaComponent[] children = (BSedonaComponent[])c.getChildren(BSedonaComponent.class);
      for(int i=0; i<children.length; ++i)
      {
        Slot slot = new Slot();
        slot.name   = children[i].getName();
        slot.type   = children[i].stype().qname;
        // Child rows have no facets of their own, so this column shows the literal empty-list
        // text.
        slot.facets = "[]";
        slot.icon   = propIcon;
        list.add(slot);
      }
      // The array is fixed at construction, so later slot or child changes are not shown until
      // doLoadValue runs again.
      slots = (Slot[])list.toArray(new Slot[list.size()]);
    }

    public int getRowCount()
    {
      return slots.length;
    }

    public int getColumnCount()
    {
      return 3;
    }

    public String getColumnName(int c)
    {
      switch(c)
      {
        case 0: return lexName;
        case 1: return lexType;
        case 2: return lexFacets;
        // Only three columns exist, so any other index is rejected.
        default: throw new IllegalStateException();
      }
    }

    public Object getValueAt(int r, int c)
    {
      switch(c)
      {
        case 0: return slots[r].name;
        case 1: return slots[r].type;
        case 2: return slots[r].facets;
        default: throw new IllegalStateException();
      }
    }

    public BImage getRowIcon(int r)
    {
      return slots[r].icon; 
    }

    private Slot[] slots;
  }

  class Slot
  {
    public String name;
    public String type;  
    public String facets;
    public BImage icon;
  }

}
