// Stand-in for the device framework's sedona.KitPart: names one kit build by name and checksum (and version when known).
package sedona;

import sedona.kit.KitDb;
import sedona.kit.KitFile;
import sedona.util.Version;

public final class KitPart
{
  public KitPart(String name, int checksum, Version version)
  {
    this.name = name;
    this.checksum = checksum;
    this.version = version;
    this.key = name + "-" + Integer.toHexString(checksum);
  }

  public KitPart(String name, int checksum) { this(name, checksum, null); }

  /** The part of the newest local kit file of that name, or null. */
  public static KitPart forLocalKit(String kitName)
  {
    KitFile f = KitDb.matchBest(Depend.parse(kitName));
    return f == null ? null : new KitPart(f.name, f.checksum, f.version);
  }

  public boolean equals(Object o)
  {
    return o instanceof KitPart && ((KitPart)o).key.equals(key);
  }

  public int hashCode() { return key.hashCode(); }

  /** "name-checksumHex", the base of the manifest file name. */
  public String toString() { return key; }

  public final String name;
  public final int checksum;
  public final Version version;
  public final String key;
}
