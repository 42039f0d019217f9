// Stand-in for the host's com.tridium.workbench.util.BReorderPad: a list of a component's dynamic properties (those the filter includes) whose order the user changes (moveUp/moveDown).
package com.tridium.workbench.util;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.Property;
import javax.baja.ui.BWidget;

public class BReorderPad
  extends BWidget
{
  /** Which properties the pad lists. */
  public abstract static class PropertyFilter
  {
    public abstract boolean include(BIPropertyContainer container, Property prop);
  }

  public BReorderPad(BComponent c, PropertyFilter filter)
  {
    Property[] p = c.getDynamicPropertiesArray();
    for (int i=0; i<p.length; ++i) if (filter == null || filter.include(c, p[i])) list.add(p[i]);
  }

  public Property[] newOrder() { return (Property[])list.toArray(new Property[list.size()]); }

  /** Stand-in helpers: what the user's up and down buttons do. */
  public void moveUp(int i) { if (i > 0) list.add(i-1, list.remove(i)); }
  public void moveDown(int i) { if (i < list.size()-1) list.add(i+1, list.remove(i)); }
  public int indexOf(String name) { for (int i=0; i<list.size(); ++i) if (((Property)list.get(i)).getName().equals(name)) return i; return -1; }

  public String describe()
  {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<list.size(); ++i) sb.append(i == 0 ? "" : ", ").append(((Property)list.get(i)).getName());
    return sb.toString();
  }

  private final ArrayList list = new ArrayList();
}
