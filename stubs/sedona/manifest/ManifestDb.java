// Stand-in for the device framework's sedona.manifest.ManifestDb: kit manifests stored as Env.home/manifests/<kit>/<kit>-<checksum>.xml.
package sedona.manifest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import sedona.Env;
import sedona.KitPart;
import sedona.xml.XParser;

public final class ManifestDb
{
  public static File toFile(KitPart part)
  {
    return new File(new File(new File(Env.home, "manifests"), part.name), part.key + ".xml");
  }

  /** Throws FileNotFoundException if the database has no manifest for the part. */
  public static KitManifest load(KitPart part)
    throws Exception
  {
    File f = toFile(part);
    if (!f.isFile()) throw new FileNotFoundException("Missing manifest " + part + ": " + f);
    return KitManifest.fromXml(XParser.make(f).parse());
  }

  /** Write the manifest into the database; false if it cannot be written. */
  public static boolean save(KitManifest m)
  {
    try
    {
      File f = toFile(m.kitPart());
      f.getParentFile().mkdirs();
      m.xml.write(f);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /** The names of the kits that have at least one manifest, sorted. */
  public static String[] listInstalledKits()
  {
    ArrayList acc = new ArrayList();
    File[] dirs = new File(Env.home, "manifests").listFiles();
    for (int i=0; dirs != null && i<dirs.length; ++i)
    {
      String[] xml = dirs[i].list();
      for (int j=0; xml != null && j<xml.length; ++j)
        if (xml[j].endsWith(".xml")) { acc.add(dirs[i].getName()); break; }
    }
    String[] r = (String[])acc.toArray(new String[acc.size()]);
    Arrays.sort(r);
    return r;
  }
}
