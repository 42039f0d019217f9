// Stand-in for the host's com.tridium.sys.engine.ProxyKnob: a knob of a proxy component, made from what its space reports.
package com.tridium.sys.engine;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Slot;

public class ProxyKnob
  extends NKnob
{
  public ProxyKnob(int id, BComponent source, Slot sourceSlot, BOrd target, String targetSlotName)
  {
    super(id, source, sourceSlot, target, targetSlotName);
  }
}
