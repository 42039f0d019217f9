// Stand-in for the host's javax.baja.ui.treetable.TreeTableCellRenderer: how a tree table cell is shown (indent and expander); it paints nothing.
package javax.baja.ui.treetable;

import javax.baja.ui.table.TableCellRenderer;

public class TreeTableCellRenderer
  extends TableCellRenderer
{
}
