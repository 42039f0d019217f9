// Stand-in for the host's com.tridium.workbench.propsheet.BPropertySheet: a view with one row a property of a component: its name and a field editor (simple values) or its type (child components); save writes back the edited values.
package com.tridium.workbench.propsheet;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbComponentView;

public class BPropertySheet
  extends BWbComponentView
{
  public BPropertySheet() { autoRegisterForComponentEvents = false; }

  /** How deep the loaded component is subscribed. */
  protected int getSubscribeDepth() { return 1; }
  /** Whether a collapsed node is unsubscribed. */
  protected boolean getUnsubscribeOnCollapse() { return false; }

  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    component = (BComponent)value;
    registerForComponentEvents(component, getSubscribeDepth());
    component.loadSlots();
    editors.clear();
    BGridPane grid = new BGridPane(2);
    Property[] props = component.getPropertiesArray();
    for (int i=0; i<props.length; ++i)
    {
      if ((component.getFlags(props[i]) & Flags.HIDDEN) != 0) continue;
      BValue v = component.get(props[i]);
      grid.add(null, new BLabel(props[i].getName()));
      if (v.isComponent()) { grid.add(null, new BLabel(v.asComponent().getTypeDisplayName(cx))); continue; }
      if (!v.isSimple()) { grid.add(null, new BLabel(v.toString(cx))); continue; }
      BWbFieldEditor fe = BWbFieldEditor.makeFor(v, component.getSlotFacets(props[i]));
      fe.setReadonly((component.getFlags(props[i]) & Flags.READONLY) != 0 || component.isComponentReadonly());
      linkTo(fe, BWbFieldEditor.pluginModified, setModified);
      editors.add(new Object[] { props[i], fe });
      grid.add(null, fe);
    }
    setContent(grid);
  }

  protected BObject doSaveValue(BObject value, Context cx) throws Exception
  {
    for (int i=0; i<editors.size(); ++i)
    {
      Object[] e = (Object[])editors.get(i);
      BWbFieldEditor fe = (BWbFieldEditor)e[1];
      if (fe.isModified()) component.set((Property)e[0], (BValue)fe.saveValue(cx), cx);
    }
    return value;
  }

  /** Stand-in helper: the field editor of a property, or null. */
  public BWbFieldEditor getEditor(String name)
  {
    for (int i=0; i<editors.size(); ++i) if (((Property)((Object[])editors.get(i))[0]).getName().equals(name)) return (BWbFieldEditor)((Object[])editors.get(i))[1];
    return null;
  }

  public String describe() { return super.describe() + " depth " + getSubscribeDepth() + (getUnsubscribeOnCollapse() ? ", unsubscribe on collapse" : ""); }

  private BComponent component;
  private final ArrayList editors = new ArrayList();
}
