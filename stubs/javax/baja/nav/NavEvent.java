// Stand-in for the host's javax.baja.nav.NavEvent: a change of the navigation tree.
package javax.baja.nav;

import javax.baja.sys.Context;

public class NavEvent
{
  public static final int ADDED = 1, REMOVED = 2, RENAMED = 3, REORDERED = 4;

  /**
   * This stub drops both names and the context, unlike the host's NavEvent, which keeps the old
   * and new names.
   */
  public static NavEvent makeRenamed(BINavNode parent, String oldName, String newName, Context cx) { return new NavEvent(RENAMED, parent, newName, oldName); }

  private NavEvent(int id, BINavNode parent, String name, String oldName) { this.id = id; this.parent = parent; }

  public int getId() { return id; }
  public BINavNode getParent() { return parent; }

  private final int id;
  private final BINavNode parent;
}
