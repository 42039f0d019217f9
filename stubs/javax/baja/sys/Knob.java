// Stand-in for the host's javax.baja.sys.Knob: the source side of a link, held by the source component.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public interface Knob
{
  public BComponent getSourceComponent();
  public Slot getSourceSlot();
  public String getSourceSlotName();
  public BOrd getSourceOrd();
  public BOrd getTargetOrd();
  public String getTargetSlotName();
}
