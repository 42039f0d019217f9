// Stand-in for the host's javax.baja.ui.list.ListSelection: the selected indices of a list.
package javax.baja.ui.list;

import java.util.TreeSet;

public class ListSelection
{
  public int getIndex() { return set.isEmpty() ? -1 : ((Integer)set.first()).intValue(); }
  public int[] getItems() { int[] r = new int[set.size()]; int i = 0; for (java.util.Iterator it = set.iterator(); it.hasNext(); ) r[i++] = ((Integer)it.next()).intValue(); return r; }
  public boolean isSelected(int i) { return set.contains(new Integer(i)); }
  public void select(int i) { set.add(new Integer(i)); }
  public void deselect(int i) { set.remove(new Integer(i)); }
  public void deselectAll() { set.clear(); }
  public boolean isEmpty() { return set.isEmpty(); }
  private final TreeSet set = new TreeSet();
}
