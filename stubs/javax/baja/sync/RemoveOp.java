// Stand-in for the host's javax.baja.sync.RemoveOp: remove a dynamic property.
package javax.baja.sync;

import javax.baja.sys.BComponent;

public class RemoveOp
  extends SyncOp
{
  public RemoveOp(BComponent c, String slotName) { super('v', c); this.slotName = slotName; }

  public String getSlotName() { return slotName; }

  private final String slotName;
}
