// Stand-in for the device framework's sedona.kit.KitFile: a kit file Env.home/kits/<kit>/<kit>-<checksum>-<version>.kit (its content is the kit manifest XML).
package sedona.kit;

import java.io.File;

import sedona.util.Version;

public final class KitFile
{
  /** Null if the file name is not "name-checksumHex-version.kit". */
  static KitFile parse(File file)
  {
    String n = file.getName();
    if (!n.endsWith(".kit")) return null;
    n = n.substring(0, n.length()-4);
    int a = n.indexOf('-'), b = n.indexOf('-', a+1);
    if (a <= 0 || b < 0) return null;
    try
    {
      return new KitFile(file, n.substring(0, a), (int)java.lang.Long.parseLong(n.substring(a+1, b), 16), new Version(n.substring(b+1)));
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  KitFile(File file, String name, int checksum, Version version)
  {
    this.file = file;
    this.name = name;
    this.checksum = checksum;
    this.version = version;
  }

  public String toString() { return file.getName(); }

  public final File file;
  public final String name;
  public final int checksum;
  public final Version version;
}
