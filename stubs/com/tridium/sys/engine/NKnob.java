// Stand-in for the host's com.tridium.sys.engine.NKnob: a knob held by its source component.
package com.tridium.sys.engine;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Knob;
import javax.baja.sys.Slot;

public class NKnob
  implements Knob
{
  public NKnob(int id, BComponent source, Slot sourceSlot, BOrd target, String targetSlotName)
  {
    this.id = id;
    this.source = source;
    this.sourceSlot = sourceSlot;
    this.target = target;
    this.targetSlotName = targetSlotName;
  }

  public int getId() { return id; }
  public BComponent getSourceComponent() { return source; }
  public Slot getSourceSlot() { return sourceSlot; }
  public String getSourceSlotName() { return sourceSlot.getName(); }
  public BOrd getSourceOrd() { return source.getHandleOrd(); }
  public BOrd getTargetOrd() { return target; }
  public String getTargetSlotName() { return targetSlotName; }
  public String toString() { return getSourceOrd() + "." + getSourceSlotName() + " -> " + target + "." + targetSlotName; }

  private final int id;
  private final BComponent source;
  private final Slot sourceSlot;
  private final BOrd target;
  private final String targetSlotName;
}
