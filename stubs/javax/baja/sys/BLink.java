// Stand-in for the host's javax.baja.sys.BLink: a link into its parent component from a source slot named by ord and slot name.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public class BLink
  extends BStruct
{
  public static final Property sourceOrd = newProperty(0, BOrd.NULL, null);
  public static final Property sourceSlotName = newProperty(0, "", null);
  public static final Property targetSlotName = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);

  public BLink() {}

  public BLink(BOrd source, String sourceSlot, String targetSlot, boolean enabled)
  {
    setSourceOrd(source);
    setString(sourceSlotName, sourceSlot);
    setString(targetSlotName, targetSlot);
    setBoolean(BLink.enabled, enabled);
  }

  public BOrd getSourceOrd() { return (BOrd)get(sourceOrd); }
  public void setSourceOrd(BOrd v) { set(sourceOrd, v); }
  public String getSourceSlotName() { return getString(sourceSlotName); }
  public String getTargetSlotName() { return getString(targetSlotName); }

  public BComponent getTargetComponent() { return (BComponent)getParent(); }

  /** The source, resolved against the target's space. */
  public BComponent getSourceComponent()
  {
    BComponent target = getTargetComponent();
    if (target == null) return null;
    try { return (BComponent)getSourceOrd().get(target); }
    catch (RuntimeException e) { return null; }
  }

  public Slot getSourceSlot() { BComponent s = getSourceComponent(); return s == null ? null : s.getSlot(getSourceSlotName()); }

  public boolean equivalent(BLink o)
  {
    return getSourceOrd().equals(o.getSourceOrd()) && getSourceSlotName().equals(o.getSourceSlotName()) &&
      getTargetSlotName().equals(o.getTargetSlotName());
  }

  public String toString(Context cx) { return getSourceOrd() + "." + getSourceSlotName() + " -> " + getTargetSlotName(); }
}
