// Stand-in for the host's javax.baja.sync.AddOp: add a dynamic property.
package javax.baja.sync;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;

public class AddOp
  extends SyncOp
{
  public AddOp(BComponent c, String slotName, BValue value, int flags, BFacets facets)
  {
    super('a', c);
    this.slotName = slotName;
    this.value = value;
    this.flags = flags;
    this.facets = facets;
  }

  public String getSlotName() { return slotName; }
  public BValue getValue() { return value; }
  public int getFlags() { return flags; }
  public BFacets getFacets() { return facets; }

  private final String slotName;
  private final BValue value;
  private final int flags;
  private final BFacets facets;
}
