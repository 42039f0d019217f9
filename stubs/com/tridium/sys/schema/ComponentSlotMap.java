// Stand-in for the host's com.tridium.sys.schema.ComponentSlotMap: a component's handle and installed knobs.
package com.tridium.sys.schema;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.Knob;

import com.tridium.sys.engine.NKnob;

public final class ComponentSlotMap
{
  public ComponentSlotMap(BComponent owner) { this.owner = owner; }

  public Object getHandle() { return handle; }
  public void setHandle(Object handle) { this.handle = handle; }

  public void setBrokerPropsLoaded(boolean b) {}

  public void installKnob(NKnob knob, boolean fire) { knobs.add(knob); }
  public void uninstallKnob(NKnob knob) { knobs.remove(knob); }

  public Knob[] knobs() { return (Knob[])knobs.toArray(new Knob[knobs.size()]); }

  private final BComponent owner;
  private Object handle;
  private final ArrayList knobs = new ArrayList();
}
