// Stand-in for the device framework's sedona.Schema: the kits of an app, loaded from the kit manifests under Env.home/manifests.
package sedona;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import sedona.manifest.KitManifest;
import sedona.manifest.ManifestDb;
import sedona.manifest.SlotManifest;
import sedona.manifest.TypeManifest;

/**
 * The kits are ordered sys first, then by name; a kit's id is its index.
 */
public final class Schema
{
////////////////////////////////////////////////////////////////
// Load
////////////////////////////////////////////////////////////////

  /**
   * Load the manifest of every part. Throws MissingKitManifestException
   * naming every part whose manifest is not in the manifest database.
   */
  public static Schema load(KitPart[] parts)
    throws Exception
  {
    ArrayList missing = new ArrayList();
    KitManifest[] m = new KitManifest[parts.length];
    for (int i=0; i<parts.length; ++i)
    {
      try
      {
        m[i] = ManifestDb.load(parts[i]);
      }
      catch (FileNotFoundException e)
      {
        missing.add(parts[i]);
      }
    }
    if (!missing.isEmpty())
      throw new MissingKitManifestException((KitPart[])missing.toArray(new KitPart[missing.size()]));
    return new Schema(m);
  }

  private Schema(KitManifest[] manifests)
    throws Exception
  {
    manifests = (KitManifest[])manifests.clone();
    Arrays.sort(manifests, new Comparator()
    {
      public int compare(Object a, Object b)
      {
        String x = ((KitManifest)a).name, y = ((KitManifest)b).name;
        if (x.equals(y)) return 0;
        if (x.equals("sys")) return -1;
        if (y.equals("sys")) return 1;
        return x.compareTo(y);
      }
    });
    kits = new Kit[manifests.length];
    StringBuffer k = new StringBuffer();
    for (int i=0; i<kits.length; ++i)
    {
      if (i > 0 && manifests[i].name.equals(manifests[i-1].name))
        throw new Exception("Duplicate kit in schema: " + manifests[i].name);
      kits[i] = new Kit(this, i, manifests[i]);
      k.append(i == 0 ? "" : " ").append(kits[i].manifest.part());
    }
    key = k.toString();
    for (int i=0; i<kits.length; ++i)
      for (int j=0; j<kits[i].types.length; ++j)
        resolve(kits[i].types[j], 0);
  }

  /** Sets base and slots: the base's slots first, then the declared ones. */
  private void resolve(Type t, int depth)
    throws Exception
  {
    if (resolved.contains(t)) return;
    if (depth > 64) throw new Exception("Cyclic base of " + t);
    TypeManifest m = t.manifest;
    ArrayList slots = new ArrayList();
    if (m.base != null)
    {
      t.base = type(m.base);
      if (t.base == null) throw new Exception("Unknown base type " + m.base + " of " + t);
      resolve(t.base, depth+1);
      slots.addAll(Arrays.asList(t.base.slots));
    }
    for (int i=0; i<m.slots.length; ++i)
    {
      SlotManifest sm = m.slots[i];
      Type st = type(sm.type);
      if (st == null) throw new Exception("Unknown type " + sm.type + " of " + t.qname + "." + sm.name);
      slots.add(new Slot(t, slots.size(), sm, st));
    }
    t.slots = (Slot[])slots.toArray(new Slot[slots.size()]);
    resolved.add(t);
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  /** The kit of that name, or null. */
  public Kit kit(String name)
  {
    for (int i=0; i<kits.length; ++i)
      if (kits[i].name.equals(name)) return kits[i];
    return null;
  }

  /** The type of qname "kit::Name", or null. */
  public Type type(String qname)
  {
    int colon = qname.indexOf("::");
    if (colon < 0) return null;
    Kit kit = kit(qname.substring(0, colon));
    return kit == null ? null : kit.type(qname.substring(colon+2));
  }

  /** Every non-abstract type that is or derives from base. */
  public Type[] allConcreteTypes(Type base)
  {
    ArrayList acc = new ArrayList();
    for (int i=0; i<kits.length; ++i)
      for (int j=0; j<kits[i].types.length; ++j)
      {
        Type t = kits[i].types[j];
        if (t.is(base) && !t.isAbstract()) acc.add(t);
      }
    return (Type[])acc.toArray(new Type[acc.size()]);
  }

  /** The parts of the kits, in kit id order. */
  public KitPart[] parts()
  {
    KitPart[] p = new KitPart[kits.length];
    for (int i=0; i<p.length; ++i) p[i] = kits[i].manifest.kitPart();
    return p;
  }

  public boolean equals(Object o) { return o instanceof Schema && ((Schema)o).key.equals(key); }

  public int hashCode() { return key.hashCode(); }

  public String toString() { return key; }

////////////////////////////////////////////////////////////////
// Binary
////////////////////////////////////////////////////////////////

  /** u1 count, then per kit its name (Buf.str) and i4 checksum. */
  public void encodeBinary(Buf out)
  {
    out.u1(kits.length);
    for (int i=0; i<kits.length; ++i)
    {
      out.str(kits[i].name);
      out.i4(kits[i].checksum);
    }
  }

  /** Read what encodeBinary wrote and load those kits' manifests. */
  public static Schema decodeBinary(Buf in)
    throws Exception
  {
    KitPart[] parts = new KitPart[in.u1()];
    for (int i=0; i<parts.length; ++i)
    {
      String name = in.str();
      parts[i] = new KitPart(name, in.i4());
    }
    return load(parts);
  }

////////////////////////////////////////////////////////////////
// MissingKitManifestException
////////////////////////////////////////////////////////////////

  public static class MissingKitManifestException
    extends Exception
  {
    public MissingKitManifestException(KitPart[] parts)
    {
      super("Missing kit manifests: " + Arrays.asList(parts));
      this.parts = parts;
    }

    public final KitPart[] parts;
  }

  public final Kit[] kits;
  public final String key;
  private final java.util.HashSet resolved = new java.util.HashSet();
}
