// Stand-in for the host's javax.baja.sync.ReorderOp: reorder the dynamic properties.
package javax.baja.sync;

import javax.baja.sys.BComponent;

public class ReorderOp
  extends SyncOp
{
  public ReorderOp(BComponent c, String[] order) { super('o', c); this.order = order; }

  public String[] getOrder() { return (String[])order.clone(); }

  private final String[] order;
}
