// Stand-in for the host's javax.baja.sys.BComplex: a value made of slots; frozen slots come from the class's static fields, dynamic ones are added per instance.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BComplex
  extends BValue
  implements BIPropertyContainer
{
////////////////////////////////////////////////////////////////
// Slot definitions
////////////////////////////////////////////////////////////////

  public static Property newProperty(int flags, BValue def, BFacets facets) { return new SlotImpl(SlotImpl.PROPERTY, null, flags, def, facets, true); }
  public static Property newProperty(int flags, BValue def) { return newProperty(flags, def, null); }
  public static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  public static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  public static Property newProperty(int flags, long def, BFacets facets) { return newProperty(flags, BLong.make(def), facets); }
  public static Property newProperty(int flags, float def, BFacets facets) { return newProperty(flags, BFloat.make(def), facets); }
  public static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  public static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }
  public static Property newProperty(int flags, boolean def) { return newProperty(flags, def, null); }
  public static Property newProperty(int flags, int def) { return newProperty(flags, def, null); }
  public static Property newProperty(int flags, double def) { return newProperty(flags, def, null); }
  public static Property newProperty(int flags, String def) { return newProperty(flags, def, null); }

  public static Action newAction(int flags, BFacets facets) { return newAction(flags, null, facets); }
  public static Action newAction(int flags) { return newAction(flags, null, null); }
  public static Action newAction(int flags, BValue paramDef, BFacets facets)
  {
    SlotImpl a = new SlotImpl(SlotImpl.ACTION, null, flags, null, facets, true);
    a.paramDef = paramDef;
    a.paramType = paramDef == null ? null : paramDef.getType();
    return a;
  }

  public static Topic newTopic(int flags, BFacets facets) { return new SlotImpl(SlotImpl.TOPIC, null, flags, null, facets, true); }
  public static Topic newTopic(int flags) { return newTopic(flags, null); }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public boolean isComplex() { return true; }

  public BComplex getParent() { return parent; }

  public BComponent getParentComponent()
  {
    for (BComplex p = parent; p != null; p = p.parent)
      if (p.isComponent()) return (BComponent)p;
    return null;
  }

  public String getName() { return propInParent == null ? null : propInParent.name; }

  public Property getPropertyInParent() { return propInParent; }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  final ArrayList slots()
  {
    if (slots == null)
    {
      ArrayList list = new ArrayList();
      HashMap vals = new HashMap();
      SlotImpl[] frozen = getType().frozenSlots();
      for (int i=0; i<frozen.length; ++i)
      {
        SlotImpl s = frozen[i];
        list.add(s);
        if (s.isProperty() && s.def != null)
        {
          BValue v = s.def.isComplex() ? s.def.newCopy() : s.def;
          if (v.isComplex()) ((BComplex)v).parented(this, s);
          vals.put(s, v);
        }
      }
      values = vals;
      slots = list;
    }
    return slots;
  }

  public Slot getSlot(String name)
  {
    if (name == null) return null;
    ArrayList list = slots();
    for (int i=0; i<list.size(); ++i)
      if (name.equals(((SlotImpl)list.get(i)).name)) return (Slot)list.get(i);
    return null;
  }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s != null && s.isProperty() ? s.asProperty() : null;
  }

  public Action getAction(String name)
  {
    Slot s = getSlot(name);
    return s != null && s.isAction() ? s.asAction() : null;
  }

  public Property[] getPropertiesArray() { return (Property[])select(SlotImpl.PROPERTY, false).toArray(new Property[0]); }

  public Property[] getDynamicPropertiesArray() { return (Property[])select(SlotImpl.PROPERTY, true).toArray(new Property[0]); }

  private ArrayList select(int kind, boolean dynamicOnly)
  {
    ArrayList r = new ArrayList();
    ArrayList list = slots();
    for (int i=0; i<list.size(); ++i)
    {
      SlotImpl s = (SlotImpl)list.get(i);
      if (s.kind == kind && !(dynamicOnly && s.frozen)) r.add(s);
    }
    return r;
  }

  public int getFlags(Slot slot)
  {
    slots();
    Integer f = flags == null ? null : (Integer)flags.get(slot);
    return f == null ? slot.getFlags() : f.intValue();
  }

  public void setFlags(Slot slot, int f) { setFlags(slot, f, null); }

  /**
   * The context is ignored and no component callback or event fires here, unlike the host, which
   * tells a component of the flags change.
   */
  public void setFlags(Slot slot, int f, Context cx)
  {
    if (flags == null) flags = new HashMap();
    flags.put(slot, new Integer(f));
  }

  public BFacets getSlotFacets(Slot slot) { return slot.getFacets(); }

  public String getDisplayName(Slot slot, Context cx) { return slot.getDefaultDisplayName(cx); }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  public BValue get(Property prop)
  {
    slots();
    return (BValue)values.get(prop);
  }

  public BValue get(String name)
  {
    Slot s = getSlot(name);
    if (s == null) return null;
    slots();
    return (BValue)values.get(s);
  }

  public void set(Property prop, BValue v) { set(prop, v, null); }

  public void set(String name, BValue v) { set(name, v, null); }

  public void set(String name, BValue v, Context cx)
  {
    Property p = getProperty(name);
    if (p == null) throw new IllegalArgumentException("No property " + name + " on " + getType());
    set(p, v, cx);
  }

  public void set(Property prop, BValue v, Context cx)
  {
    if (v == null) throw new NullPointerException("null value for " + prop);
    if (!slots().contains(prop)) throw new IllegalArgumentException("Not my property: " + prop);
    doSet(prop, v, cx);
  }

  /** Applies a value without any trap and tells the component that changed. */
  void doSet(Property prop, BValue v, Context cx)
  {
    slots();
    BValue old = (BValue)values.get(prop);
    if (old != null && old.isComplex() && old != v) ((BComplex)old).parented(null, null);
    // A complex value that already has a parent is silently moved here, where the host's set
    // throws AlreadyParentedException.
    if (v.isComplex()) ((BComplex)v).parented(this, (SlotImpl)prop);
    values.put(prop, v);
    notifyChanged(prop, cx);
  }

  void notifyChanged(Property prop, Context cx)
  {
    if (isComponent()) { ((BComponent)this).changed(prop, cx); ((BComponent)this).event(BComponentEvent.PROPERTY_CHANGED, prop); }
    else if (parent != null) parent.notifyChanged(propInParent, cx);
  }

  void parented(BComplex parent, SlotImpl prop)
  {
    this.parent = parent;
    this.propInParent = prop;
  }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public long getLong(Property p) { return ((BLong)get(p)).getLong(); }
  public float getFloat(Property p) { return ((BFloat)get(p)).getFloat(); }
  public double getDouble(Property p) { BValue v = get(p); return v instanceof BNumber ? ((BNumber)v).getDouble() : ((BINumeric)v).getNumeric(); }
  public String getString(Property p) { return ((BString)get(p)).getString(); }

  public void setBoolean(Property p, boolean v) { setBoolean(p, v, null); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v) { setInt(p, v, null); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setLong(Property p, long v) { setLong(p, v, null); }
  public void setLong(Property p, long v, Context cx) { set(p, BLong.make(v), cx); }
  public void setFloat(Property p, float v) { setFloat(p, v, null); }
  public void setFloat(Property p, float v, Context cx) { set(p, BFloat.make(v), cx); }
  public void setDouble(Property p, double v) { setDouble(p, v, null); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v) { setString(p, v, null); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public String propertyValueToString(Property p, Context cx)
  {
    BValue v = get(p);
    if (v instanceof BDynamicEnum)
    {
      // An enum without tags of its own shows the tag of the slot's range facet.
      int o = ((BDynamicEnum)v).getOrdinal();
      BObject r = getSlotFacets(p).get("range");
      if (r instanceof BEnumRange && !((BDynamicEnum)v).getRange().isOrdinal(o) && ((BEnumRange)r).isOrdinal(o)) return ((BEnumRange)r).getTag(o);
    }
    return v == null ? "null" : v.toString(cx);
  }

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  public BValue newCopy(boolean exact)
  {
    BComplex copy;
    try { copy = (BComplex)getClass().newInstance(); }
    catch (Exception e) { throw new BajaRuntimeException("Cannot copy " + getType(), e); }
    ArrayList list = slots();
    for (int i=0; i<list.size(); ++i)
    {
      SlotImpl s = (SlotImpl)list.get(i);
      BValue v = (BValue)values.get(s);
      if (s.frozen)
      {
        if (s.isProperty() && v != null) copy.doSet(s, v.newCopy(exact), Context.commit);
        if (flags != null && flags.get(s) != null) copy.setFlags(s, getFlags(s));
      }
      else if (copy.isComponent() && v != null)
        ((BComponent)copy).doAdd(s.name, v.newCopy(exact), getFlags(s), s.facets, Context.commit);
    }
    return copy;
  }

  public String toString(Context cx)
  {
    return getType().toString();
  }

  ArrayList slots;
  HashMap values;
  HashMap flags;
  BComplex parent;
  SlotImpl propInParent;
}
