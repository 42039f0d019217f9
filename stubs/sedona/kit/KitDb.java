// Stand-in for the device framework's sedona.kit.KitDb: the kit files under Env.home/kits/<kit>/.
package sedona.kit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import sedona.Depend;
import sedona.Env;
import sedona.util.Version;

public final class KitDb
{
  /** The names of the kits that have at least one kit file, sorted. */
  public static String[] kits()
  {
    ArrayList acc = new ArrayList();
    File[] dirs = new File(Env.home, "kits").listFiles();
    for (int i=0; dirs != null && i<dirs.length; ++i)
      if (list(dirs[i].getName()).length > 0) acc.add(dirs[i].getName());
    String[] r = (String[])acc.toArray(new String[acc.size()]);
    Arrays.sort(r);
    return r;
  }

  /** The kit files of that name, oldest version first. */
  public static KitFile[] list(String name)
  {
    ArrayList acc = new ArrayList();
    File[] files = new File(new File(Env.home, "kits"), name).listFiles();
    for (int i=0; files != null && i<files.length; ++i)
    {
      KitFile f = KitFile.parse(files[i]);
      if (f != null && f.name.equals(name)) acc.add(f);
    }
    KitFile[] r = (KitFile[])acc.toArray(new KitFile[acc.size()]);
    Arrays.sort(r, new Comparator()
    {
      public int compare(Object a, Object b) { return ((KitFile)a).version.compareTo(((KitFile)b).version); }
    });
    return r;
  }

  /** The newest kit file that the depend matches, or null. */
  public static KitFile matchBest(Depend d)
  {
    KitFile[] files = list(d.name());
    for (int i=files.length-1; i>=0; --i)
      if (d.match(files[i].version, files[i].checksum)) return files[i];
    return null;
  }

  /** Where that kit file lives; the folder may not exist yet. */
  public static File toFile(String name, int checksum, Version version)
  {
    return new File(new File(new File(Env.home, "kits"), name), name + "-" + Integer.toHexString(checksum) + "-" + version + ".kit");
  }
}
