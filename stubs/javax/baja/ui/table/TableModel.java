// Stand-in for the host's javax.baja.ui.table.TableModel: rows and columns of values behind a table.
package javax.baja.ui.table;

import javax.baja.gx.BImage;

public abstract class TableModel
{
  public abstract int getRowCount();
  public abstract int getColumnCount();
  public abstract String getColumnName(int col);
  public abstract Object getValueAt(int row, int col);
  public BImage getRowIcon(int row) { return null; }
  public boolean isColumnSortable(int col) { return false; }
  public void sortByColumn(int col, boolean ascending) {}
  public Object getSubject(int row) { return null; }
  public BTable getTable() { return table; }
  public TableSelection getSelection() { return table == null ? null : table.getSelection(); }
  public void updateTable() { if (table != null) table.updateTable(); }
  public void updateTable(boolean resize) { updateTable(); }
  BTable table;
}
