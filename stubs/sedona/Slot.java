// Stand-in for the device framework's sedona.Slot: a property or action of a Type, with id, facets and default.
package sedona;

import sedona.manifest.SlotManifest;

/**
 * A property is config if it has the "config" facet, else runtime. A
 * Buf property with the "asStr" facet holds a Str. For an action, type
 * is the argument type (sys::void for none).
 */
public final class Slot
  implements Constants
{
  Slot(Type parent, int id, SlotManifest manifest, Type type)
  {
    this.parent = parent;
    this.id     = id;
    this.name   = manifest.name;
    this.qname  = parent.qname + "." + manifest.name;
    this.type   = type;
    this.facets = manifest.facets;
    this.action = manifest.action;
    this.defStr = manifest.def;
  }

  public boolean isProp()    { return !action; }
  public boolean isAction()  { return action; }
  public boolean isConfig()  { return !action && facets.getb("config", false); }
  public boolean isRuntime() { return !action && !isConfig(); }
  public boolean isAsStr()   { return type.id == bufId && type.isPrimitive() && facets.getb("asStr", false); }

  /** The type id of the values this slot holds: strId for asStr bufs, else type.id. */
  public int valueTypeId() { return isAsStr() ? strId : type.id; }

  /** The default value, from the manifest or the type's zero. */
  public Value def()
  {
    if (defStr != null) return Value.decodeString(valueTypeId(), defStr);
    return Value.defaultValue(valueTypeId());
  }

  public String toString() { return qname; }

  public final Type parent;
  public final int id;
  public final String name;
  public final String qname;
  public final Type type;
  public final Facets facets;
  private final boolean action;
  private final String defStr;
}
