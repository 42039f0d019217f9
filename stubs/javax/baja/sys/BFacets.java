// Stand-in for the host's javax.baja.sys.BFacets: an immutable, ordered set of named values; it also serves as a Context.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

import java.util.ArrayList;

public final class BFacets
  extends BSimple
  implements Context
{
  public static final BFacets NULL = new BFacets(new String[0], new BObject[0]);
  public static final BFacets DEFAULT = NULL;

  public static BFacets make(String key, BIDataValue v) { return make(NULL, key, v); }
  public static BFacets make(String key, String v) { return make(key, BString.make(v)); }
  public static BFacets make(String key, int v) { return make(key, BInteger.make(v)); }
  public static BFacets make(String key, boolean v) { return make(key, BBoolean.make(v)); }
  public static BFacets make(String k1, BIDataValue v1, String k2, BIDataValue v2) { return make(make(k1, v1), k2, v2); }
  public static BFacets make(String k1, BIDataValue v1, String k2, BIDataValue v2, String k3, BIDataValue v3) { return make(make(k1, v1, k2, v2), k3, v3); }
  public static BFacets make(BFacets f) { return f == null ? NULL : f; }

  public static BFacets make(String[] keys, BIDataValue[] values)
  {
    BFacets r = NULL;
    for (int i=0; i<keys.length; ++i) r = make(r, keys[i], values[i]);
    return r;
  }

  public static BFacets make(BFacets base, String key, BIDataValue v)
  {
    if (base == null) base = NULL;
    ArrayList k = new ArrayList(java.util.Arrays.asList(base.keys));
    ArrayList vs = new ArrayList(java.util.Arrays.asList(base.values));
    int i = k.indexOf(key);
    if (v == null) { if (i >= 0) { k.remove(i); vs.remove(i); } }
    else if (i >= 0) vs.set(i, v.asObject());
    else { k.add(key); vs.add(v.asObject()); }
    return new BFacets((String[])k.toArray(new String[0]), (BObject[])vs.toArray(new BObject[0]));
  }

  /** The second set's values win over the first's. */
  public static BFacets make(BFacets a, BFacets b)
  {
    BFacets r = a == null ? NULL : a;
    if (b != null) for (int i=0; i<b.keys.length; ++i) r = make(r, b.keys[i], (BIDataValue)b.values[i]);
    return r;
  }

  public static BFacets makeRemove(BFacets f, String key) { return make(f, key, null); }

  private BFacets(String[] keys, BObject[] values) { this.keys = keys; this.values = values; }

  public String[] list() { return (String[])keys.clone(); }

  public boolean isNull() { return keys.length == 0; }

  public BObject get(String key)
  {
    for (int i=0; i<keys.length; ++i) if (keys[i].equals(key)) return values[i];
    return null;
  }

  public BObject get(String key, BObject def) { BObject v = get(key); return v == null ? def : v; }

  public String gets(String key, String def) { BObject v = get(key); return v == null ? def : v.toString(); }

  public int geti(String key, int def)
  {
    BObject v = get(key);
    return v instanceof BNumber ? (int)((BNumber)v).getDouble() : v instanceof BIEnum ? ((BIEnum)v).getEnum().getOrdinal() : def;
  }

  public boolean getb(String key, boolean def) { BObject v = get(key); return v instanceof BIBoolean ? ((BIBoolean)v).getBoolean() : def; }

  public BObject getFacet(String name) { return get(name); }

  public BFacets getFacets() { return this; }

  public String encodeToString()
  {
    StringBuffer s = new StringBuffer();
    for (int i=0; i<keys.length; ++i)
    {
      if (i > 0) s.append('|');
      s.append(keys[i]).append('=').append(values[i] instanceof BSimple ? ((BSimple)values[i]).encodeSafe() : String.valueOf(values[i]));
    }
    return s.toString();
  }

  public int hashCode() { return encodeToString().hashCode(); }

  public boolean equals(Object o)
  {
    if (!(o instanceof BFacets)) return false;
    BFacets f = (BFacets)o;
    if (f.keys.length != keys.length) return false;
    for (int i=0; i<keys.length; ++i)
      if (!values[i].equals(f.get(keys[i]))) return false;
    return true;
  }

  public static final String MIN = "min";

  public static final Type TYPE = Sys.loadType(BFacets.class);

  private final String[] keys;
  private final BObject[] values;
}
