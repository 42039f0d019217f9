// Stand-in for the host's javax.baja.ui.treetable.TreeTableController: a tree table's input handling; its pop-up acts on nodes.
package javax.baja.ui.treetable;

import javax.baja.ui.BMenu;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableSubject;

public class TreeTableController
  extends TableController
{
  public BTreeTable getTreeTable() { return (BTreeTable)getTable(); }

  public void focusGained(BFocusEvent event) {}

  protected BMenu makePopup(TableSubject subject)
  {
    int[] rows = subject.getRows();
    TreeTableNode[] nodes = new TreeTableNode[rows.length];
    for (int i=0; i<rows.length; ++i) nodes[i] = getTreeTable().getTreeTableModel().rowToNode(rows[i]);
    return makePopup(new TreeTableSubject(nodes));
  }

  protected BMenu makePopup(TreeTableSubject subject) { return null; }
}
