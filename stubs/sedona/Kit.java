// Stand-in for the device framework's sedona.Kit: a kit of a loaded Schema with its types.
package sedona;

import sedona.manifest.KitManifest;
import sedona.util.Version;

public final class Kit
{
  Kit(Schema schema, int id, KitManifest manifest)
  {
    this.schema   = schema;
    this.id       = id;
    this.manifest = manifest;
    this.name     = manifest.name;
    this.checksum = manifest.checksum;
    this.version  = manifest.version;
    this.types    = new Type[manifest.types.length];
    for (int i=0; i<types.length; ++i)
      types[i] = new Type(this, i, manifest.types[i]);
  }

  /** The type of that simple name, or null. */
  public Type type(String name)
  {
    for (int i=0; i<types.length; ++i)
      if (types[i].name.equals(name)) return types[i];
    return null;
  }

  public String toString() { return name; }

  public final Schema schema;
  public final int id;
  public final String name;
  public final int checksum;
  public final Version version;
  public final KitManifest manifest;
  public final Type[] types;
}
