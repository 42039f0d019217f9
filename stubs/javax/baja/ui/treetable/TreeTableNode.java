// Stand-in for the host's javax.baja.ui.treetable.TreeTableNode: one node of a tree table; a root belongs to the model, other nodes to their parent.
package javax.baja.ui.treetable;

import java.util.ArrayList;

import javax.baja.gx.BImage;

public abstract class TreeTableNode
{
  /** A root of the model. */
  public TreeTableNode(TreeTableModel model) { this.model = model; }

  public TreeTableNode(TreeTableNode parent) { this.parent = parent; this.model = parent.model; }

  public TreeTableModel getModel() { return model; }
  public BTreeTable getTable() { return (BTreeTable)model.getTable(); }
  public TreeTableNode getParent() { return parent; }

  public boolean hasChildren() { return getChildCount() > 0; }
  public int getChildCount() { return 0; }
  public TreeTableNode getChild(int i) { return null; }
  public Object getValueAt(int col) { return null; }
  public BImage getIcon() { return null; }

  public boolean isExpanded() { return expanded; }
  public void setExpanded(boolean b) { expanded = b; }

  /** The roots-first path down to this node. */
  public TreeTableNode[] getPathFromRoot()
  {
    ArrayList r = new ArrayList();
    for (TreeTableNode n = this; n != null; n = n.parent) r.add(0, n);
    return (TreeTableNode[])r.toArray(new TreeTableNode[r.size()]);
  }

  public String toString() { return String.valueOf(getValueAt(0)); }

  private final TreeTableModel model;
  private TreeTableNode parent;
  private boolean expanded;
}
