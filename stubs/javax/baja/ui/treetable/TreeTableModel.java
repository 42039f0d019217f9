// Stand-in for the host's javax.baja.ui.treetable.TreeTableModel: a table model whose rows are the visible nodes of a tree (roots, then the children of expanded nodes).
package javax.baja.ui.treetable;

import java.util.ArrayList;

import javax.baja.gx.BImage;
import javax.baja.ui.table.TableModel;

public abstract class TreeTableModel
  extends TableModel
{
  public abstract int getRootCount();
  public abstract TreeTableNode getRoot(int index);

  /** The node shown at that row, or null. */
  public TreeTableNode rowToNode(int row) { ArrayList r = rows(); return row < 0 || row >= r.size() ? null : (TreeTableNode)r.get(row); }

  public int getRowCount() { return rows().size(); }
  public Object getValueAt(int row, int col) { return rowToNode(row).getValueAt(col); }
  public BImage getRowIcon(int row) { return rowToNode(row).getIcon(); }

  /** Called when nodes were added, removed or changed. */
  public void updateTreeTable(boolean resize) { updateTable(); }

  private ArrayList rows()
  {
    ArrayList r = new ArrayList();
    for (int i=0; i<getRootCount(); ++i) add(r, getRoot(i));
    return r;
  }

  private static void add(ArrayList r, TreeTableNode n)
  {
    if (n == null) return;
    r.add(n);
    if (n.isExpanded()) for (int i=0; i<n.getChildCount(); ++i) add(r, n.getChild(i));
  }
}
