// Stand-in for the device framework's sedona.platform.PlatformDb: platform archives unpacked under Env.home/platforms/db/<id, '-' as '/'>/.par/.
package sedona.platform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sedona.Env;
import sedona.util.FileUtil;
import sedona.xml.XParser;

/**
 * A platform archive (.par) is a zip holding platformManifest.xml and
 * other files (e.g. the VM, a file whose name starts with "svm"); its
 * files are kept flat in the platform's folder.
 */
public final class PlatformDb
{
  public static PlatformDb db() { return new PlatformDb(); }

  /** "acme-x86" lives in platforms/db/acme/x86/.par/ (the Sedona home managers show that folder as acme-x86.par). */
  private File dir(String id) { return new File(new File(new File(new File(Env.home, "platforms"), "db"), id.replace('-', '/')), ".par"); }

  /** Throws if the platform is not installed. */
  public PlatformManifest loadExact(String id)
    throws Exception
  {
    File f = new File(dir(id), "platformManifest.xml");
    if (!f.isFile()) throw new PlatformDbException("Unknown platform: " + id);
    return PlatformManifest.decodeXml(XParser.make(f).parse());
  }

  /** The platform's VM file, or null. */
  public DbVm getVm(String id)
  {
    String[] names = dir(id).list();
    for (int i=0; names != null && i<names.length; ++i)
      if (names[i].startsWith("svm")) return new DbVm(new File(dir(id), names[i]));
    return null;
  }

  /** Copy the platform's files into dir. */
  public void extractPar(String id, File to)
  {
    File[] files = dir(id).listFiles();
    if (files == null) throw new PlatformDbException("Unknown platform: " + id);
    try
    {
      to.mkdirs();
      for (int i=0; i<files.length; ++i)
        copy(new FileInputStream(files[i]), new File(to, files[i].getName()));
    }
    catch (Exception e)
    {
      throw new PlatformDbException(e);
    }
  }

  /** Install an archive; its platformManifest.xml names the platform. */
  public void install(ZipInputStream in)
  {
    try
    {
      LinkedHashMap files = new LinkedHashMap();
      for (ZipEntry e; (e = in.getNextEntry()) != null; )
      {
        if (e.isDirectory()) continue;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        FileUtil.pipe(in, b);
        files.put(new File(e.getName()).getName(), b.toByteArray());
      }
      byte[] xml = (byte[])files.get("platformManifest.xml");
      if (xml == null) throw new PlatformDbException("Missing platformManifest.xml");
      String id = PlatformManifest.decodeXml(XParser.make("platformManifest.xml", new java.io.ByteArrayInputStream(xml)).parse()).id;
      File dir = dir(id);
      dir.mkdirs();
      for (Iterator it = files.entrySet().iterator(); it.hasNext(); )
      {
        Map.Entry e = (Map.Entry)it.next();
        copy(new java.io.ByteArrayInputStream((byte[])e.getValue()), new File(dir, (String)e.getKey()));
      }
    }
    catch (PlatformDbException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new PlatformDbException(e);
    }
  }

  private static void copy(InputStream in, File to)
    throws Exception
  {
    OutputStream out = new FileOutputStream(to);
    try
    {
      FileUtil.pipe(in, out);
    }
    finally
    {
      in.close();
      out.close();
    }
  }

  public static final class DbVm
  {
    DbVm(File file) { this.file = file; }

    public String name() { return file.getName(); }

    public final File file;
  }
}
