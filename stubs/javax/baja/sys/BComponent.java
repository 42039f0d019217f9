// Stand-in for the host's javax.baja.sys.BComponent: a complex with dynamic slots, children, links, knobs, a handle, a space and actions; edits in a space with trap callbacks go to the space as sync ops.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.baja.category.BCategoryMask;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.space.BComponentSpace;
import javax.baja.space.LoadCallbacks;
import javax.baja.sync.AddOp;
import javax.baja.sync.RemoveOp;
import javax.baja.sync.RenameOp;
import javax.baja.sync.ReorderOp;
import javax.baja.sync.SetOp;
import javax.baja.sync.SyncBuffer;
import javax.baja.sync.TrapToSyncBuffer;

import com.tridium.sys.schema.ComponentSlotMap;

public class BComponent
  extends BComplex
{
  public boolean isComponent() { return true; }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue v) { return add(name, v, 0, null, null); }
  public Property add(String name, BValue v, Context cx) { return add(name, v, 0, null, cx); }
  public Property add(String name, BValue v, int flags) { return add(name, v, flags, null, null); }
  public Property add(String name, BValue v, int flags, BFacets facets) { return add(name, v, flags, facets, null); }

  public Property add(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    TrapToSyncBuffer trap = trap(cx);
    if (trap != null)
    {
      int before = getDynamicPropertiesArray().length;
      buffer(trap, cx).add(new AddOp(this, name, v, flags, facets));
      Property[] dyn = getDynamicPropertiesArray();
      if (name != null && getProperty(name) != null) return getProperty(name);
      return dyn.length > before ? dyn[dyn.length-1] : null;
    }
    return doAdd(name, v, flags, facets, cx);
  }

  Property doAdd(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    if (v == null) throw new NullPointerException("null value");
    if (name == null) name = uniqueName(v.getType().getTypeName().toLowerCase());
    if (getSlot(name) != null) throw new DuplicateSlotException(name);
    checkAdd(name, v, flags, facets, cx);
    if (v.isComponent() && !((BComponent)v).isParentLegal(this))
      throw new IllegalParentException("baja", "IllegalParentException.parentAndChild", new Object[] { getType(), v.getType() });
    slots();
    SlotImpl slot = new SlotImpl(v instanceof BAction ? SlotImpl.ACTION : SlotImpl.PROPERTY, name, flags, v, facets, false);
    slots.add(slot);
    if (v.isComplex()) ((BComplex)v).parented(this, slot);
    values.put(slot, v);
    BComponentSpace space = getComponentSpace();
    if (space != null && v.isComponent()) space.mount((BComponent)v);
    added(slot, cx);
    event(BComponentEvent.PROPERTY_ADDED, slot);
    if (space != null) space.modified(this, cx);
    return slot;
  }

  private String uniqueName(String base)
  {
    if (getSlot(base) == null) return base;
    for (int i=1; ; ++i) if (getSlot(base + i) == null) return base + i;
  }

  public void remove(String name) { remove(getProperty(name), null); }
  public void remove(Property prop) { remove(prop, null); }
  public void remove(BComponent child) { remove(child.getPropertyInParent(), null); }

  public void remove(Property prop, Context cx)
  {
    if (prop == null || !prop.isDynamic()) throw new IllegalArgumentException("Cannot remove " + prop);
    TrapToSyncBuffer trap = trap(cx);
    if (trap != null) { buffer(trap, cx).add(new RemoveOp(this, prop.getName())); return; }
    checkRemove(prop, cx);
    BValue v = get(prop);
    BComponentSpace space = getComponentSpace();
    if (space != null && v != null && v.isComponent()) space.unmount((BComponent)v);
    slots.remove(prop);
    values.remove(prop);
    if (v != null && v.isComplex()) ((BComplex)v).parented(null, null);
    removed(prop, v, cx);
    event(BComponentEvent.PROPERTY_REMOVED, prop);
    if (space != null) space.modified(this, cx);
  }

  public void rename(Property prop, String newName) { rename(prop, newName, null); }

  public void rename(Property prop, String newName, Context cx)
  {
    if (prop == null || !prop.isDynamic()) throw new IllegalArgumentException("Cannot rename " + prop);
    TrapToSyncBuffer trap = trap(cx);
    if (trap != null) { buffer(trap, cx).add(new RenameOp(this, prop.getName(), newName)); return; }
    if (getSlot(newName) != null) throw new DuplicateSlotException(newName);
    String old = prop.getName();
    ((SlotImpl)prop).name = newName;
    renamed(prop, old, cx);
    event(BComponentEvent.PROPERTY_RENAMED, prop);
    BComponentSpace space = getComponentSpace();
    if (space != null) space.modified(this, cx);
  }

  public void reorder(Property[] order) { reorder(order, null); }

  public void reorder(Property[] order, Context cx)
  {
    TrapToSyncBuffer trap = trap(cx);
    if (trap != null)
    {
      String[] names = new String[order.length];
      for (int i=0; i<order.length; ++i) names[i] = order[i].getName();
      buffer(trap, cx).add(new ReorderOp(this, names));
      return;
    }
    ArrayList list = slots();
    ArrayList dyn = new ArrayList();
    ArrayList at = new ArrayList();
    for (int i=0; i<list.size(); ++i)
      if (((Slot)list.get(i)).isDynamic() && ((Slot)list.get(i)).isProperty()) { at.add(new Integer(i)); dyn.add(list.get(i)); }
    if (order.length != dyn.size()) throw new IllegalArgumentException("reorder needs all " + dyn.size() + " dynamic properties");
    for (int i=0; i<order.length; ++i)
      if (!dyn.contains(order[i])) throw new IllegalArgumentException("Not a dynamic property: " + order[i]);
    // Dynamic properties take their new order in the places they held; dynamic actions stay put.
    for (int i=0; i<order.length; ++i) list.set(((Integer)at.get(i)).intValue(), order[i]);
    reordered(cx);
    event(BComponentEvent.PROPERTIES_REORDERED, null);
    BComponentSpace space = getComponentSpace();
    if (space != null) space.modified(this, cx);
  }

  public void set(Property prop, BValue v, Context cx)
  {
    TrapToSyncBuffer trap = trap(cx);
    if (trap != null)
    {
      if (v == null) throw new NullPointerException("null value for " + prop);
      buffer(trap, cx).add(new SetOp(this, prop.getName(), v));
      return;
    }
    super.set(prop, v, cx);
    BComponentSpace space = getComponentSpace();
    if (space != null) space.modified(this, cx);
  }

  /** The trap of my space, when a change with this context must go to the space instead. */
  private TrapToSyncBuffer trap(Context cx)
  {
    if (cx == Context.commit) return null;
    BComponentSpace space = getComponentSpace();
    return space == null ? null : space.getTrapCallbacks();
  }

  /** Where a trapped change goes: the transaction it is part of, else a buffer from the trap. */
  private SyncBuffer buffer(TrapToSyncBuffer trap, Context cx)
  {
    return cx instanceof SyncBuffer ? (SyncBuffer)cx : trap.getBuffer();
  }

////////////////////////////////////////////////////////////////
// Children
////////////////////////////////////////////////////////////////

  public Object[] getChildren(Class cls)
  {
    ArrayList r = new ArrayList();
    Property[] props = getPropertiesArray();
    for (int i=0; i<props.length; ++i)
    {
      BValue v = get(props[i]);
      if (v != null && cls.isInstance(v)) r.add(v);
    }
    return r.toArray((Object[])Array.newInstance(cls, r.size()));
  }

  public BComponent[] getChildComponents() { return (BComponent[])getChildren(BComponent.class); }

  public BLink[] getLinks() { return (BLink[])getChildren(BLink.class); }

  public Knob[] getKnobs() { return slotMap.knobs(); }

////////////////////////////////////////////////////////////////
// Links
////////////////////////////////////////////////////////////////

  public BLink makeLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)
  {
    BOrd ord = source.getHandleOrd();
    if (sourceSlot.isProperty() && targetSlot.isProperty())
    {
      Type from = source.get(sourceSlot.asProperty()).getType();
      Type to = get(targetSlot.asProperty()).getType();
      if (!from.is(to)) return new BConversionLink(ord, sourceSlot.getName(), targetSlot.getName(), true);
    }
    return new BLink(ord, sourceSlot.getName(), targetSlot.getName(), true);
  }

  protected LinkCheck doCheckLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)
  {
    if (source == this && sourceSlot == targetSlot) return LinkCheck.makeInvalid("Cannot link a slot to itself");
    if ((getFlags(targetSlot) & Flags.READONLY) != 0 && targetSlot.isProperty()) return LinkCheck.makeInvalid("Target is readonly");
    return LinkCheck.makeValid();
  }

////////////////////////////////////////////////////////////////
// Actions and topics
////////////////////////////////////////////////////////////////

  public BValue invoke(Action action, BValue arg) { return invoke(action, arg, null); }

  public BValue invoke(Action action, BValue arg, Context cx)
  {
    TrapToSyncBuffer trap = trap(cx);
    if (trap != null) return trap.invoke(this, action, arg, cx);
    try
    {
      BValue v = get(action.getName());
      if (v instanceof BAction) return ((BAction)v).invoke(this, arg);
      String name = action.getName();
      String m = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
      Method[] ms = getClass().getMethods();
      for (int i=0; i<ms.length; ++i)
      {
        if (!ms[i].getName().equals(m)) continue;
        Class[] params = ms[i].getParameterTypes();
        Object[] args = params.length == 0 ? new Object[0] : params.length == 1 ? new Object[] { arg } : new Object[] { arg, cx };
        Object r = ms[i].invoke(this, args);
        return r instanceof BValue ? (BValue)r : null;
      }
      throw new IllegalArgumentException("No " + m + " on " + getType());
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      Throwable t = e.getTargetException();
      if (t instanceof RuntimeException) throw (RuntimeException)t;
      throw new ActionInvokeException(t);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new ActionInvokeException(e); }
  }

  public void fire(Topic topic, BValue event) { fire(topic, event, null); }

  /**
   * Only the fired callback runs in this stub. Unlike the real class, no TOPIC_FIRED event reaches
   * subscribers, and the event is not passed along links to their targets.
   */
  public void fire(Topic topic, BValue event, Context cx) { fired(topic, event, cx); }

  /** Hands an event of mine to my subscribers, after my own callback. */
  void event(int id, Slot slot)
  {
    Object[] subs = subscribers.toArray();
    for (int i=0; i<subs.length; ++i) ((Subscriber)subs[i]).event(new BComponentEvent(id, this, slot));
  }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void changed(Property prop, Context cx) {}
  public void added(Property prop, Context cx) {}
  public void removed(Property prop, BValue oldValue, Context cx) {}
  public void renamed(Property prop, String oldName, Context cx) {}
  public void reordered(Context cx) {}
  public void fired(Topic topic, BValue event, Context cx) {}
  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void checkAdd(String name, BValue v, int flags, BFacets facets, Context cx) {}
  public void checkRemove(Property prop, Context cx) {}

  public boolean isParentLegal(BComponent parent) { return true; }

  public void checkSetFlags(Slot slot, int flags, Context cx) {}

  public void setFlags(Slot slot, int flags, Context cx)
  {
    checkSetFlags(slot, flags, cx);
    super.setFlags(slot, flags, cx);
  }

////////////////////////////////////////////////////////////////
// Space, handle, state
////////////////////////////////////////////////////////////////

  public BComponentSpace getComponentSpace()
  {
    BComponent root = this;
    for (BComponent p = getParentComponent(); p != null; p = p.getParentComponent()) root = p;
    return root.rootOf;
  }

  public BComponentSpace getSpace() { return getComponentSpace(); }

  /** The session of the component's space, or null. */
  public javax.baja.naming.BISession getSession() { BComponentSpace s = getComponentSpace(); return s == null ? null : s.getSession(); }

  /** Set by the space on its root component. */
  public void setRootOf(BComponentSpace space) { rootOf = space; }

  public boolean isMounted() { return getComponentSpace() != null; }

  public boolean isRunning() { return running; }

  /** Stand-in for the station starting a component: running, started(), then its child components. */
  public void start() throws Exception
  {
    running = true;
    started();
    BComponent[] kids = getChildComponents();
    for (int i=0; i<kids.length; ++i) kids[i].start();
  }

  /** Stand-in for the station stopping a component: its child components, then stopped(). */
  public void stop() throws Exception
  {
    BComponent[] kids = getChildComponents();
    for (int i=0; i<kids.length; ++i) kids[i].stop();
    running = false;
    stopped();
  }

  private boolean running;

  public void lease() { lease(1); }

  public void lease(int depth)
  {
    loadSlots();
    BComponentSpace space = getComponentSpace();
    // This stub subscribes with no end, unlike the real lease, which unsubscribes on its own once
    // the lease time runs out.
    if (space != null) space.subscribe(this, depth);
  }

  public void loadSlots()
  {
    if (slotsLoaded) return;
    BComponentSpace space = getComponentSpace();
    if (space == null) return;
    LoadCallbacks cb = space.getLoadCallbacks();
    slotsLoaded = true;
    if (cb != null) cb.loadSlots(this);
  }

  public Object getHandle() { return slotMap.getHandle(); }

  public BOrd getHandleOrd() { return BOrd.make("h:" + getHandle()); }

  public SlotPath getSlotPath()
  {
    ArrayList names = new ArrayList();
    for (BComplex c = this; c.getParent() != null; c = c.getParent()) names.add(0, c.getName());
    return new SlotPath("slot", (String[])names.toArray(new String[0]));
  }

  public String toPathString() { return getSlotPath().getBody(); }

  public BOrd getOrdInSession()
  {
    BComponentSpace space = getComponentSpace();
    return space == null ? BOrd.make(getSlotPath()) : BOrd.make(space.getOrdInSession(), BOrd.make(getSlotPath()));
  }

  public BOrd getAbsoluteOrd()
  {
    BComponentSpace space = getComponentSpace();
    return space == null ? BOrd.make(getSlotPath()) : BOrd.make(space.getAbsoluteOrd(), BOrd.make(getSlotPath()));
  }

  public BOrd getNavOrd() { return getAbsoluteOrd(); }

  public String getDisplayName(Context cx)
  {
    String n = getName();
    return n == null ? getType().getDisplayName(cx) : SlotPath.unescape(n);
  }

  public boolean isComponentReadonly() { return false; }

  /**
   * This stub always gives the null mask, whatever categories are set, unlike the real class,
   * which works out the categories that apply to the component.
   */
  public BCategoryMask getAppliedCategoryMask() { return BCategoryMask.NULL; }

  public String toDebugString() { return getType() + " " + getSlotPath(); }

  public String toString(Context cx) { return getName() == null ? getType().toString() : getDisplayName(cx); }

  public Object fw(int x, Object a, Object b, Object c, Object d)
  {
    if (x == 1) return slotMap;
    return super.fw(x, a, b, c, d);
  }

  final ComponentSlotMap slotMap = new ComponentSlotMap(this);
  private BComponentSpace rootOf;
  private boolean slotsLoaded;
  final ArrayList subscribers = new ArrayList();
}
