// Stand-in for the host's javax.baja.sync.SetOp: set a property.
package javax.baja.sync;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public class SetOp
  extends SyncOp
{
  public SetOp(BComponent c, String slotName, BValue value) { super('s', c); this.slotName = slotName; this.value = value; }

  public String getSlotName() { return slotName; }
  public BValue getValue() { return value; }

  private final String slotName;
  private final BValue value;
}
