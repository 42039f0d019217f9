// Stand-in for the host's com.tridium.workbench.util.BLinkSheet: a view listing the links into and out of a component (columns: slot, direction, the other component's slot path, the other slot); its view menu offers new, delete and go to.
package com.tridium.workbench.util;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Knob;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbComponentView;

public class BLinkSheet
  extends BWbComponentView
{
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    super.doLoadValue(value, cx);
    component = (BComponent)value;
    rows.clear();
    BLink[] links = component.getLinks();
    for (int i=0; i<links.length; ++i)
    {
      BComponent src = links[i].getSourceComponent();
      rows.add(new Object[] { links[i].getTargetSlotName(), "<-", src == null ? String.valueOf(links[i].getSourceOrd()) : src.getSlotPath().toString(), links[i].getSourceSlotName(), links[i] });
    }
    Knob[] knobs = component.getKnobs();
    for (int i=0; i<knobs.length; ++i)
    {
      BObject t = null;
      try { t = knobs[i].getTargetOrd().get(component); } catch (Exception e) {}
      rows.add(new Object[] { knobs[i].getSourceSlotName(), "->", t instanceof BComponent ? ((BComponent)t).getSlotPath().toString() : String.valueOf(knobs[i].getTargetOrd()), knobs[i].getTargetSlotName(), knobs[i] });
    }
    table = new BTable(new Model());
    setContent(table);
  }

  public BMenu[] getViewMenus()
  {
    BMenu menu = new BMenu("Links");
    // In this stub, New Link is always disabled. Workbench's own link sheet lets the user create a
    // link from this command.
    menu.add("newLink", new Command(this, "New Link") { { setEnabled(false); } });
    menu.add("deleteLinks", new Command(this, "Delete Links")
    {
      public CommandArtifact doInvoke()
      {
        int[] sel = table.getSelection().getRows();
        for (int i=0; i<sel.length; ++i)
        {
          Object l = ((Object[])rows.get(sel[i]))[4];
          if (l instanceof BLink) ((BLink)l).getTargetComponent().remove(((BLink)l).getPropertyInParent());
        }
        return null;
      }
    });
    menu.add("goToLink", new Command(this, "Go To")
    {
      public CommandArtifact doInvoke()
      {
        getWbShell().hyperlink(javax.baja.naming.BOrd.make((String)table.getModel().getValueAt(table.getSelection().getRow(), 2)));
        return null;
      }
    });
    return new BMenu[] { menu };
  }

  class Model extends TableModel
  {
    public int getRowCount() { return rows.size(); }
    public int getColumnCount() { return 4; }
    public String getColumnName(int c) { return COLUMNS[c]; }
    public Object getValueAt(int r, int c) { return ((Object[])rows.get(r))[c]; }
  }

  static final String[] COLUMNS = { "Slot", "Direction", "Component", "Other Slot" };
  private BTable table;
  private BComponent component;
  private final ArrayList rows = new ArrayList();
}
