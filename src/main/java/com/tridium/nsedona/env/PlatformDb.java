package com.tridium.nsedona.env;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import sedona.Buf;
import sedona.platform.PlatformDbException;
import sedona.platform.PlatformManifest;
import sedona.xml.XWriter;

/**
 * PlatformDb is a database for maintaining the platforms
 * used during the development process.
 */
public abstract class PlatformDb
{
  public abstract PlatformManifest getPlatformManifest(String platformId);

  /**
   * Return URI to SEDONA VM for platform.
   */
  public abstract String getSvmUri(String platformId);

  /**
   * Extract platform files to a directory.
   */
  public abstract void extractPar(String platformId, File dir);

  /**
   * Store the platform archive file
   */
  public abstract void installPar(ZipInputStream in);

  /**
   * Wraps the manifest in a zip with one "platformManifest.xml" entry so it installs through the
   * same path as a par file.
   */
  public final void installManifest(PlatformManifest manifest)
  {
    try
    {
      Buf buf = new Buf();
      ZipOutputStream out = new ZipOutputStream(buf.getOutputStream());
      out.putNextEntry(new ZipEntry("platformManifest.xml")); 
      XWriter xout = new XWriter(out);
      manifest.encodeXml(xout);
      xout.flush();
      // The XWriter and zip stream are closed before rewinding so the zip is complete before it is
      // read back.
      xout.close();
      out.close();
      buf.seek(0);
      installPar(new ZipInputStream(buf.getInputStream()));
    }
    catch (Exception e)
    {
      // Any failure is rethrown as an unchecked PlatformDbException.
      throw new PlatformDbException(e);
    }
  }

  public final SedonaEnv env;

  public PlatformDb(SedonaEnv env) { this.env = env; }
}
