/*
 * Represents an open session with a remote Sedona platform. Subclasses supply version info,
 * schema, app services and a FileTransfer, and this class builds manifest lookups on top of them.
 * getPlatformManifest first checks the local platform database using the platform id from
 * getVersionInfo, and downloads and installs the manifest from "p:" when it is not found.
 * resolveMissingManifests narrows a list of kit parts in two passes, first against the
 * environment's manifest database and then against the device through "m:" URIs, and returns only
 * the parts still unresolved.
 */
package com.tridium.nsedona.sox;

import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.env.ManifestDb;
import com.tridium.nsedona.env.SedonaEnv;

import java.util.Properties;
import java.util.zip.ZipInputStream;

import javax.baja.file.FileUtil;
import javax.baja.util.Array;

import sedona.Buf;
import sedona.KitPart;
import sedona.Schema;
import sedona.manifest.KitManifest;
import sedona.manifest.ManifestZipUtil;
import sedona.platform.PlatformManifest;
import sedona.sox.ISoxComm;
import sedona.sox.SoxFile;
import sedona.sox.VersionInfo;
import sedona.xml.XParser;

/**
 * PlatformSession.  Abstraction of an open Sedona session with a
 * remote platform.
 *
 */
public abstract class PlatformSession
{
  /**
   * File channel used by the manifest code; the uri strings carry scheme prefixes such as "p:" and
   * "m:".
   */
  public interface FileTransfer
  {
    public void getFile(String uri, SoxFile buf)
      throws Exception;

    public void putFile(SoxFile buf, String uri)
      throws Exception;

    public void renameFile(String fromUri, String toUri)
      throws Exception;
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public final BISoxPlatform getPlatform() { return platform; }

  /**
   * Resolved through the platform on every call, so it follows whatever environment the platform
   * currently holds.
   */
  public final SedonaEnv env() { return getPlatform().getSedonaEnv(); }

  public abstract VersionInfo getVersionInfo()
    throws Exception;

  public abstract Schema getSchema()
    throws Exception;

  /**
   * Get the platform manifest for this platform.
   */
  public PlatformManifest getPlatformManifest()
    throws Exception
  {
    VersionInfo vi = getVersionInfo();
    // A null here means the manifest for this platform id is not cached locally, which triggers
    // the download below.
    PlatformManifest pm = platform.getSedonaEnv().platformDb().getPlatformManifest(vi.platformId);
    if (pm == null)
    {
      // This download needs no extra headers and no progress listener.
      FileTransfer ft = makeFileTransfer(null, null);

      // the platform manifest xml is read from the first entry of a zip
      try
      {
        Buf zipBuf = new Buf();
        ft.getFile("p:", SoxFile.make(zipBuf));
        // Rewinds the buffer that getFile just filled, so the zip stream reads from its first
        // byte.
        zipBuf.seek(0);

        Buf xmlBuf = new Buf();
        ZipInputStream in = new ZipInputStream(zipBuf.getInputStream());
        // Positions the stream on the first entry; any later entries in the zip are not read.
        in.getNextEntry();
        FileUtil.pipe(in, xmlBuf.getOutputStream());
        in.close();
        xmlBuf.seek(0);

        pm = PlatformManifest.decodeXml(XParser.make("platformManifest.xml", xmlBuf.getInputStream()).parse());
        // Installing caches the manifest, so later calls find it in the platform database and skip
        // the download.
        platform.getSedonaEnv().platformDb().installManifest(pm);
      }
      catch (Exception e)
      {
        throw e;
      }
    }

    // When the local lookup finds nothing, a failed download or parse is thrown to the caller.
    return pm;
  }

////////////////////////////////////////////////////////////////
// Services
////////////////////////////////////////////////////////////////

  public abstract void saveApp()
    throws Exception;

  public abstract void restart()
    throws Exception;

  public abstract void close();

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

  public abstract FileTransfer makeFileTransfer(Properties extras, ISoxComm.TransferListener listener);

////////////////////////////////////////////////////////////////
// Manifest utils
////////////////////////////////////////////////////////////////

  public final KitPart[] resolveMissingManifests(KitPart[] missing)
  {
    // Uses a default transfer with no headers and no listener.
    return resolveMissingManifests(missing, makeFileTransfer(null, null));
  }

  /**
   * A part counts as resolved once its manifest is installed into the manifest database of a new
   * LocalSedonaEnv. For example, given A, B and C, where A is found locally and B is downloaded,
   * the result holds only C. An empty result means every part was resolved.
   */
  public KitPart[] resolveMissingManifests(KitPart[] missing, FileTransfer ft)
  {
    Array array = new Array(KitPart.class);

    // check the session's manifestDb
    LocalSedonaEnv rdb = new LocalSedonaEnv();
    for (int i = 0; i < missing.length; ++i)
    {
      // A null extract or a refused install keeps the part for the device pass.
      KitManifest m = env().manifestDb().extractManifest(missing[i]);
      if (m == null || !rdb.manifestDb().installManifest(m))
        array.add(missing[i]);
    }

    // check station
    if (array.size() > 0)
    {
      // Replaces missing with the survivors, so the index i used in the loop below refers to the
      // same part in missing and results; array is then reused to collect the final list.
      missing = (KitPart[])array.trim();
      array.clear();

      try
      {
        PlatformManifest p = getPlatformManifest();
        // Without the "m" scheme the device cannot serve manifests, so every survivor is returned
        // unresolved.
        if (!p.implementsScheme("m"))
          return missing;

        Buf buf = new Buf();
        KitManifest[] results;

        // download in one zip if the platform supports it
        if (!ManifestDb.isSingleZipTransfer(p))
        {
          // download each separately
          results = new KitManifest[missing.length];
          for (int i = 0; i < missing.length; ++i)
          {
            // The buffer is reused, so it is cleared before each download to keep one part's bytes
            // out of the next.
            buf.clear();
            try
            {
              ft.getFile("m:" + missing[i] + ".xml", SoxFile.make(buf));
              results[i] = ManifestZipUtil.extract(buf, missing[i]);
            }
            catch (Exception e)
            {
              // A failed download leaves null, so only that part stays missing and the loop moves
              // on.
              results[i] = null;
            }
          }
        }
        else
        {
          ft.getFile("m:m.zip", SoxFile.make(buf));
          // The loop below pairs results[i] with missing[i], so it reads this array in the same
          // order as missing.
          results = ManifestZipUtil.extract(buf, missing);
        }

        for (int i = 0; i < results.length; ++i)
        {
          if (results[i] == null || !rdb.manifestDb().installManifest(results[i]))
            array.add(missing[i]);
        }
      }
      catch (Exception e)
      {
        // Any failure in the device pass, including one from getPlatformManifest, returns every
        // part that survived the first pass.
        return missing;
      }
    }

    return (KitPart[])array.trim();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final BISoxPlatform platform;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public PlatformSession(BISoxPlatform platform)
  {
    this.platform = platform;
  }
}
