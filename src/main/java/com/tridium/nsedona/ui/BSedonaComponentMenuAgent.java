/*
 * Builds the right-click menu for Sedona components from the base component menu. It removes the
 * find, composite and setDisplayName items, swaps the reorder item for a command that rearranges
 * only Sedona-typed dynamic properties, strips helpRef and spyRemote from the views submenu and
 * collapses adjacent separators. The reorder command shows a pad dialog, merges the pad's order
 * back into the full dynamic property list and applies it while the shell is marked busy.
 */
package com.tridium.nsedona.ui;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.workbench.nav.BComponentMenuAgent;
import com.tridium.workbench.util.BReorderPad;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;

public class BSedonaComponentMenuAgent extends BComponentMenuAgent
{
  public Type getType() { return TYPE; }
     
  protected BMenu doMakeMenu(BWidget owner, BObject object, Context cx)
  {
    BMenu menu = super.doMakeMenu(owner, object, cx);

    // A component space is replaced by its root component, so the reorder command below is built
    // for a real component through object.asComponent().
    if (object instanceof BComponentSpace)
      object = ((BComponentSpace)object).getRootComponent();

    // remove inappropriate menu items
    BMenuItem[] items = menu.getMenuItems();
    for(int i=0; i<items.length; ++i)
    {
      String name = items[i].getName();
      if (name.equals("find")) menu.removeMenuItem(name);
      if (name.equals("composite")) menu.removeMenuItem(name);
      if (name.equals("setDisplayName")) menu.removeMenuItem(name);
    }

    // customize reorder action
    if (menu.getProperty("reorder") != null)
    {
      // The reorder item is replaced only when the base menu already offers one, so a menu without
      // it gains none.
      Command cmd = makeReorderCommand(owner, object.asComponent());
      menu.set("reorder", new BActionMenuItem(cmd));
    }

    // customize views menu
    menu.getSubMenu("views").strip(new String[] { "helpRef", "spyRemote" });

    menu.removeConsecutiveSeparators();
    
    return menu;
  }
  
////////////////////////////////////////////////////////////////
// Reorder
////////////////////////////////////////////////////////////////
  
  static Command makeReorderCommand(BWidget owner, BComponent comp)
  {
    ReorderCommand cmd = new ReorderCommand(owner, comp);
    
    // A read-only component still shows the item, but disabled.
    if (comp.isComponentReadonly())
      cmd.setEnabled(false);

    return cmd;
  }

////////////////////////////////////////////////////////////////
// ReorderCommand
////////////////////////////////////////////////////////////////

  static class ReorderCommand
    extends Command
  {
    public ReorderCommand(BWidget owner, BComponent comp)
    {
      // The label comes from the bajaui lexicon key commands.reorder.
      super(owner, UiLexicon.bajaui().module, "commands.reorder");
      component = comp;
    }

    public CommandArtifact doInvoke() throws Exception
    {
      String title = UiLexicon.bajaui().getText("reorder.title") + ' ' + component.getDisplayName(null);
      SedonaPropFilter filter = new SedonaPropFilter();
      BReorderPad pad = new BReorderPad(component, filter);
      // ok/cancel dialog; 2 means cancelled
      if (BDialog.open(getOwner(), title, pad, BDialog.OK_CANCEL) == BDialog.CANCEL) return null;

      Property[] old = component.getDynamicPropertiesArray();
      Property[] sedonaProps = pad.newOrder();
      // Relies on pad.newOrder() returning one entry for each property the filter includes. For
      // example, old = [a, S1, b, S2] with S1 and S2 Sedona-typed and a pad order of [S2, S1]
      // gives [a, S2, b, S1].
      Property[] newOrder = new Property[old.length];

      // The Sedona dynamic properties take the pad order in the places they held; the others keep
      // theirs.
      for (int i=0, j=0; i < old.length; ++i)
        newOrder[i] = filter.include(component, old[i]) ? sedonaProps[j++] : old[i];
      // The shell may be null; when present, busy is entered before the reorder and left in
      // finally, so it is cleared even if reorder throws.
      BWidgetShell shell = getShell();
      if (shell != null)
        shell.enterBusy();
      try
      {
        component.reorder(newOrder);
      }
      finally
      {
        if (shell != null) shell.exitBusy();
      }
      // No artifact is returned for the reorder.
      return null;
    }

    class SedonaPropFilter extends BReorderPad.PropertyFilter
    {
      public boolean include(BIPropertyContainer container, Property prop)
      {
        // Types are compared by identity, so only properties whose type is exactly
        // BSedonaComponent.TYPE are shown in the pad and reordered.
        return prop.getType() == BSedonaComponent.TYPE;
      }
    }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

    private BComponent component;
  }

/////////////////////////////////////////////////////////////////
// Fields
/////////////////////////////////////////////////////////////////

  public static final BSedonaComponentMenuAgent INSTANCE = new BSedonaComponentMenuAgent();
  /**
   * TYPE is registered through Sys.loadType and returned by getType.
   */
  public static final Type TYPE = Sys.loadType(BSedonaComponentMenuAgent.class);
     
}
