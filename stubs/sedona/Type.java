// Stand-in for the device framework's sedona.Type: a kit type with its base, facets and slots (inherited slots first).
package sedona;

import java.util.ArrayList;

import sedona.manifest.TypeManifest;

public final class Type
  implements Constants
{
  Type(Kit kit, int id, TypeManifest manifest)
  {
    this.schema   = kit.schema;
    this.kit      = kit;
    this.id       = id;
    this.manifest = manifest;
    this.name     = manifest.name;
    this.qname    = kit.name + "::" + manifest.name;
    this.facets   = manifest.facets;
  }

////////////////////////////////////////////////////////////////
// Identity
////////////////////////////////////////////////////////////////

  /** True if this is t or derives from it. */
  public boolean is(Type t)
  {
    for (Type x = this; x != null; x = x.base)
      if (x.equals(t)) return true;
    return false;
  }

  public boolean isAbstract() { return (manifest.flags & TypeManifest.ABSTRACT) != 0; }

  /** The value types of the sys kit: void, bool, byte, short, int, long, float, double, Buf. */
  public boolean isPrimitive() { return kit.id == 0 && id <= bufId; }

  public boolean isInteger() { return isPrimitive() && (id == byteId || id == shortId || id == intId); }

  public boolean isaComponent()
  {
    Type c = schema.type("sys::Component");
    return c != null && is(c);
  }

  /** Types are equal by qualified name, also across schemas. */
  public boolean equals(Object o) { return o instanceof Type && ((Type)o).qname.equals(qname); }

  public int hashCode() { return qname.hashCode(); }

  public String toString() { return qname; }

////////////////////////////////////////////////////////////////
// Slots and facets
////////////////////////////////////////////////////////////////

  public Slot slot(String name)
  {
    for (int i=0; i<slots.length; ++i)
      if (slots[i].name.equals(name)) return slots[i];
    return null;
  }

  public Slot slot(int id) { return slots[id]; }

  /** Config properties in slot order. */
  public Slot[] configProps()
  {
    ArrayList acc = new ArrayList();
    for (int i=0; i<slots.length; ++i)
      if (slots[i].isConfig()) acc.add(slots[i]);
    return (Slot[])acc.toArray(new Slot[acc.size()]);
  }

  /** The facet of this type, or with inherit of the nearest base that has it; else null. */
  public Value facet(String name, boolean inherit)
  {
    for (Type t = this; t != null; t = inherit ? t.base : null)
    {
      Value v = t.facets.get(name);
      if (v != null) return v;
    }
    return null;
  }

  public final Schema schema;
  public final Kit kit;
  public final int id;
  public final String name;
  public final String qname;
  public final Facets facets;
  public final TypeManifest manifest;
  public Type base;
  public Slot[] slots = new Slot[0];
}
