// Stand-in for the host's javax.baja.ui.list.BList: a list of items with a selection and a controller.
package javax.baja.ui.list;

import java.util.ArrayList;

import javax.baja.gx.BImage;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;

public class BList
  extends BWidget
{
  public static final Topic selectionModified = newTopic(0);
  public static final Topic actionPerformed = newTopic(0);

  public BList() {}
  public BList(Object[] items) { for (int i=0; i<items.length; ++i) addItem(items[i]); }

  public void addItem(Object item) { items.add(item); }
  /**
   * The icon is dropped and only the item kept, unlike the host's list, which shows the icon
   * beside the item.
   */
  public void addItem(BImage icon, Object item) { items.add(item); }
  public void removeAllItems() { items.clear(); selection.deselectAll(); }
  public int getItemCount() { return items.size(); }
  public Object getItem(int i) { return items.get(i); }
  public Object[] getItems() { return items.toArray(); }
  public int indexOf(Object o) { return items.indexOf(o); }

  public ListSelection getSelection() { return selection; }
  public int getSelectedIndex() { return selection.getIndex(); }
  public void setSelectedIndex(int i) { selection.deselectAll(); if (i >= 0) selection.select(i); }
  public Object getSelectedItem() { int i = getSelectedIndex(); return i < 0 || i >= items.size() ? null : items.get(i); }
  public void setSelectedItem(Object o) { setSelectedIndex(items.indexOf(o)); }
  public Object[] getSelectedItems() { int[] s = selection.getItems(); Object[] r = new Object[s.length]; for (int i=0; i<s.length; ++i) r[i] = items.get(s[i]); return r; }
  /**
   * Ignored in this stub, unlike the host's list, which uses it to allow or forbid several
   * selected items.
   */
  public void setMultipleSelection(boolean b) {}

  public ListController getController() { return controller; }
  public void setController(ListController c) { controller = c; c.list = this; }
  public void setRenderer(ListRenderer r) {}

  public String describe()
  {
    StringBuffer sb = new StringBuffer("[");
    for (int i=0; i<items.size(); ++i) sb.append(i == 0 ? "" : ", ").append(selection.isSelected(i) ? "*" : "").append(items.get(i));
    return sb.append("]").toString();
  }

  private final ArrayList items = new ArrayList();
  private final ListSelection selection = new ListSelection();
  private ListController controller = new ListController();
}
