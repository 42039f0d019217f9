// Stand-in for the host's javax.baja.sync.SyncOp: one edit of a component, sent to the space that applies it.
package javax.baja.sync;

import javax.baja.sys.BComponent;

public abstract class SyncOp
{
  protected SyncOp(int id, BComponent component) { this.id = id; this.component = component; }

  /** 's' set, 'a' add, 'v' remove, 'r' rename, 'o' reorder. */
  public int getId() { return id; }

  public BComponent getComponent() { return component; }

  public String toString() { return (char)id + " " + component.getName(); }

  private final int id;
  private final BComponent component;
}
