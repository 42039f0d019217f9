// Stand-in for the host's javax.baja.ui.treetable.TreeTableSubject: the nodes a tree table pop-up acts on.
package javax.baja.ui.treetable;

public class TreeTableSubject
{
  public TreeTableSubject(TreeTableNode[] nodes) { this.nodes = nodes; }

  /** The first node, or null when none. */
  public TreeTableNode getActiveNode() { return nodes.length == 0 ? null : nodes[0]; }
  public TreeTableNode[] getNodes() { return nodes; }

  private final TreeTableNode[] nodes;
}
