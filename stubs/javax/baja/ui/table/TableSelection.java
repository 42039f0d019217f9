// Stand-in for the host's javax.baja.ui.table.TableSelection: the selected rows of a table.
package javax.baja.ui.table;

import java.util.TreeSet;

public class TableSelection
{
  public BTable getTable() { return table; }
  public int getRow() { return set.isEmpty() ? -1 : ((Integer)set.first()).intValue(); }
  public int[] getRows() { int[] r = new int[set.size()]; int i = 0; for (java.util.Iterator it = set.iterator(); it.hasNext(); ) r[i++] = ((Integer)it.next()).intValue(); return r; }
  public boolean isSelected(int row) { return set.contains(new Integer(row)); }
  public boolean isEmpty() { return set.isEmpty(); }
  public int size() { return set.size(); }
  public void select(int row) { set.add(new Integer(row)); }
  public void select(int from, int to) { for (int i=from; i<=to; ++i) select(i); }
  public void deselect(int row) { set.remove(new Integer(row)); }
  public void deselectAll() { set.clear(); }
  public void selectAll() { if (table != null && table.getModel() != null) select(0, table.getModel().getRowCount()-1); }
  /** Called when the rows of the table changed; drops rows that are gone. */
  public void updateTable()
  {
    int n = table == null || table.getModel() == null ? 0 : table.getModel().getRowCount();
    for (java.util.Iterator it = set.iterator(); it.hasNext(); ) if (((Integer)it.next()).intValue() >= n) it.remove();
  }
  BTable table;
  private final TreeSet set = new TreeSet();
}
