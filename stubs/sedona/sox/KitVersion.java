// Stand-in for the device framework's sedona.sox.KitVersion: a kit's name, checksum and version.
package sedona.sox;

import sedona.util.Version;

public class KitVersion
{
  public KitVersion(String name, int checksum, Version version)
  {
    this.name = name;
    this.checksum = checksum;
    this.version = version;
  }

  public String toString()
  {
    return name + " 0x" + Integer.toHexString(checksum) + " " + version;
  }

  public final String name;
  public final int checksum;
  public final Version version;
}
