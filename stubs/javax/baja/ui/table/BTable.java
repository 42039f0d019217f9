// Stand-in for the host's javax.baja.ui.table.BTable: a table widget over a TableModel, with a selection, a controller and renderers; it prints its header and rows.
package javax.baja.ui.table;

import javax.baja.sys.Topic;
import javax.baja.ui.BScrollBar;
import javax.baja.ui.BWidget;

public class BTable
  extends BWidget
{
  public static final Topic tableModified = newTopic(0);
  public static final Topic selectionModified = newTopic(0);
  public static final Topic actionPerformed = newTopic(0);

  public BTable() { this(null); }
  public BTable(TableModel model) { setModel(model); setSelection(new TableSelection()); setController(new TableController()); setCellRenderer(new TableCellRenderer()); }

  public TableModel getModel() { return model; }
  public void setModel(TableModel m) { model = m; if (m != null) m.table = this; }
  public TableSelection getSelection() { return selection; }
  public void setSelection(TableSelection s) { selection = s; s.table = this; }
  public TableController getController() { return controller; }
  public void setController(TableController c) { controller = c; c.table = this; }
  /**
   * The renderer is not stored, so this table never calls it, unlike the host's table, which
   * paints cells through it.
   */
  public void setCellRenderer(TableCellRenderer r) { r.table = this; }
  public void setHeaderRenderer(TableHeaderRenderer r) { r.table = this; }
  public void setMultipleSelection(boolean b) {}
  public void setOptionsButtonVisible(boolean b) {}
  public BScrollBar getVscrollBar() { return vbar; }
  public BScrollBar getHscrollBar() { return hbar; }
  /**
   * A fixed 100 in this stub, unlike the host's table, which measures column widths.
   */
  public double getCellWidth(int column) { return 100; }
  /**
   * Bounds come from a fixed 100 by 18 grid here, not from the host's laid-out cells.
   */
  public javax.baja.gx.RectGeom getCellBounds(int row, int col) { return new javax.baja.gx.RectGeom(col * 100, row * 18, 100, 18); }
  public void sortByColumn(int column, boolean ascending) { if (model != null && model.isColumnSortable(column)) model.sortByColumn(column, ascending); }

  /** Called when the model's rows changed. */
  public void updateTable() { if (selection != null) selection.updateTable(); fire(tableModified, null, null); }

  public String describe()
  {
    if (model == null) return "";
    StringBuffer sb = new StringBuffer();
    int cols = model.getColumnCount();
    for (int c=0; c<cols; ++c) sb.append(c == 0 ? "| " : " | ").append(model.getColumnName(c));
    sb.append(" |");
    for (int r=0; r<model.getRowCount(); ++r)
    {
      sb.append('\n').append(selection != null && selection.isSelected(r) ? '*' : ' ');
      for (int c=0; c<cols; ++c) sb.append(c == 0 ? "| " : " | ").append(model.getValueAt(r, c));
      sb.append(" |");
    }
    return sb.toString();
  }

  /** A helper tied to one table (e.g. state kept beside its model). */
  public static class TableSupport
  {
    public void setTable(BTable table) { this.table = table; }
    public BTable getTable() { return table; }
    public TableModel getModel() { return table.getModel(); }
    private BTable table;
  }

  private TableModel model;
  private TableSelection selection;
  private TableController controller;
  private final BScrollBar vbar = new BScrollBar(), hbar = new BScrollBar();
}
