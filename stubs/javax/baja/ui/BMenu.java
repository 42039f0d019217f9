// Stand-in for the host's javax.baja.ui.BMenu: a list of menu items held as named slots, in order.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.sys.Property;

public class BMenu
  extends BWidget
{
  public BMenu() {}
  public BMenu(String text) { this.text = text; }

  public Property add(String name, Command cmd) { return add(name, new BActionMenuItem(cmd)); }

  public BMenuItem[] getMenuItems() { return (BMenuItem[])getChildren(BMenuItem.class); }
  public void removeMenuItem(String name) { if (getProperty(name) != null) remove(name); }
  public BMenu getSubMenu(String name) { Object i = get(name); return i instanceof BSubMenuItem ? ((BSubMenuItem)i).getMenu() : null; }

  /** Removes the named items. */
  public void strip(String[] names) { for (int i=0; i<names.length; ++i) removeMenuItem(names[i]); }

  /** Keeps only the named items. */
  public void keep(String[] names)
  {
    List keep = Arrays.asList(names);
    Property[] p = getDynamicPropertiesArray();
    for (int i=0; i<p.length; ++i) if (!keep.contains(p[i].getName())) remove(p[i]);
  }

  /** Drops separators at the ends and next to another separator. */
  public void removeConsecutiveSeparators()
  {
    Property[] p = getDynamicPropertiesArray();
    ArrayList sep = new ArrayList();
    boolean lastSep = true;
    for (int i=0; i<p.length; ++i)
    {
      boolean s = get(p[i]) instanceof BSeparator;
      if (s && lastSep) sep.add(p[i]);
      lastSep = s;
    }
    if (lastSep && p.length > 0 && !sep.contains(p[p.length-1])) sep.add(p[p.length-1]);
    for (int i=0; i<sep.size(); ++i) remove((Property)sep.get(i));
  }

  public String getText() { return text; }
  public void setText(String t) { text = t; }
  public String describe() { return text == null ? "" : "\"" + text + "\""; }

  private String text;
}
