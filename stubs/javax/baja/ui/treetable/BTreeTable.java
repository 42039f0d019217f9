// Stand-in for the host's javax.baja.ui.treetable.BTreeTable: a table over a TreeTableModel; its rows are the visible tree nodes.
package javax.baja.ui.treetable;

import javax.baja.ui.table.BTable;

public class BTreeTable
  extends BTable
{
  public BTreeTable() { this(null); }

  public BTreeTable(TreeTableModel model) { super(model); setController(new TreeTableController()); setCellRenderer(new TreeTableCellRenderer()); }

  public TreeTableModel getTreeTableModel() { return (TreeTableModel)getModel(); }
}
