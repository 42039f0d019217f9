// Stand-in for the host's javax.baja.ui.table.TableSubject: the rows a table pop-up acts on.
package javax.baja.ui.table;

public class TableSubject
{
  public TableSubject(BTable table, int[] rows) { this.table = table; this.rows = rows; }
  public BTable getTable() { return table; }
  public int[] getRows() { return rows; }
  public int getActiveRow() { return rows.length == 0 ? -1 : rows[0]; }
  public int size() { return rows.length; }
  public boolean isEmpty() { return rows.length == 0; }
  private final BTable table;
  private final int[] rows;
}
