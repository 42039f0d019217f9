package com.tridium.nsedona.env;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.baja.file.FileUtil;

import sedona.Buf;
import sedona.util.TextUtil;
import sedona.util.Version;

/**
 * This utility class provides an easy way to import Sedona-related files
 * such as manifest files, kit files, and zip bundles into the local
 * kit, manifest, or platform databases.
 */
public final class ImportUtil
{
  public final void doImport(File file)throws Exception
  {
    String ext = FileUtil.getExtension(file.getName());
    
    InputStream in = null;
    
    try 
    {
      in = new BufferedInputStream(new FileInputStream(file));
      // Dispatch is on the file extension only; the content is not checked before it is handed to
      // the matching importer.
      if ("zip".equals(ext))      importZip(in);
      else if ("xml".equals(ext)) importManifest(in);
      else if ("kit".equals(ext)) importKit(in, file.getName());
      else if ("par".equals(ext)) importPar(in, file.getName());
      else throw new Exception("Unrecognized file type for import: " + file.getName());
    } 
    finally
    {
      // Close failures are ignored so they cannot hide an exception thrown by the import itself.
      if (in != null) try { in.close(); } catch (Exception e) {}
    }
  }
  
  private static final String getFilenameFromEntry(ZipEntry entry)
  {
    // Drops any directory path from the entry, e.g. "kits/foo-1a2b-1.0.kit" gives
    // "foo-1a2b-1.0.kit", which importKit then parses.
    return entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
  }
  
  /**
   * Import Sedona manifests, kits, and par files within a zip bundle.
   */
  public static final void importZip(InputStream in) throws Exception
  {
    ZipInputStream zin = new ZipInputStream(in);
    Exception err = null;
    // Entries are read in order from one stream, and each importer reads only the current entry's
    // bytes.
    for(ZipEntry entry; ((entry = zin.getNextEntry()) != null); )
    {
      try
      {
        // Entries with other extensions are skipped, and an entry that fails to import is reported
        // after the rest of the bundle has imported.
        if (entry.getName().endsWith(".xml"))      
          importManifest(zin);
        else if (entry.getName().endsWith(".kit")) 
          importKit(zin, getFilenameFromEntry(entry));
        else if (entry.getName().endsWith(".par"))
          importPar(zin, getFilenameFromEntry(entry));
      }
      catch (Exception e) { if (err == null) err = e; }
      finally { zin.closeEntry(); }
    }      
    if (err != null) throw err;
  }
  
  /**
   * Import a manifest xml file for a sedona kit.
   */
  public static final void importManifest(InputStream in) throws Exception
  {
    LocalSedonaEnv env = new LocalSedonaEnv();
    ManifestDb db = env.manifestDb();
    // Passes false for the packed-stream flag, unlike the one-argument installManifest, which
    // passes true.
    db.installManifest(in, false);
  }
  
  /**
   * Import a sedona kit file.
   */
  public static final void importKit(InputStream in, String filename) throws Exception
  {
    // Expects "name-checksumHex-version.kit", e.g. "foo-1a2b-1.0.3.kit" gives name "foo", checksum
    // 0x1a2b and version "1.0.3"; a name with fewer parts throws.
    String name = filename.substring(0, filename.lastIndexOf('.'));
    String[] nameInfo = TextUtil.split(name, '-');
    
    LocalSedonaEnv env = new LocalSedonaEnv();
    KitDb db = env.kitDb();
    // The checksum is parsed as a long and cast to int, so hex values up to ffffffff wrap to
    // negative ints rather than failing.
    db.installKit(nameInfo[0], (int)Long.parseLong(nameInfo[1], 16), new Version(nameInfo[2]), in);
  }

  /**
   * Import a par file.
   */
  public static final void importPar(InputStream in, String filename) throws Exception
  {
    Buf buf = new Buf();
    FileUtil.pipe(in, buf.getOutputStream());
    // The whole par is buffered and rewound because installPar needs its own ZipInputStream, and
    // the input may be an entry inside an outer zip.
    buf.seek(0);

    LocalSedonaEnv env = new LocalSedonaEnv();
    PlatformDb db = env.platformDb();
    db.installPar(new ZipInputStream(buf.getInputStream()));
  }
}
