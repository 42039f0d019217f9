/*
 * Provides the local-machine SedonaEnv. Each database accessor returns a new thin wrapper that
 * delegates to the sedona.kit.KitDb, sedona.manifest.ManifestDb and sedona.platform.PlatformDb
 * stores. buildApp and buildScode compile XML input into temporary .sab and .scode files.
 * buildScode runs the sedonac Compiler on the kit set and then hands the compiled kits to
 * checkNativeCompatibility, which compares their native calls against the target platform's
 * manifest. The wrappers hold no state beyond the platform store handle, and the static log is
 * used by the manifest wrapper.
 */
package com.tridium.nsedona.env;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import javax.baja.file.FileUtil;
import javax.baja.license.LicenseException;
import javax.baja.log.Log;
import javax.baja.sys.Sys;

import sedona.Depend;
import sedona.KitPart;
import sedona.kit.KitFile;
import sedona.manifest.KitManifest;
import sedona.offline.OfflineApp;
import sedona.platform.PlatformManifest;
import sedona.util.TextUtil;
import sedona.util.Version;
import sedona.xml.XElem;
import sedona.xml.XParser;

import sedonac.CompilerLog;
import sedonac.ir.IrKit;
import sedonac.ir.IrMethod;
import sedonac.ir.IrOp;
import sedonac.ir.IrSlot;
import sedonac.namespace.NativeId;

/**
 * LocalSedonaEnv is a simulated Sedona environment on the local machine.
 */
public class LocalSedonaEnv implements SedonaEnv
{
///////////////////////////////////////////////////////////////////////////
// LocalSedonaEnv
///////////////////////////////////////////////////////////////////////////

  public LocalSedonaEnv()
  {
  }

///////////////////////////////////////////////////////////////////////////
// Interface
///////////////////////////////////////////////////////////////////////////

  public PlatformDb platformDb()
  {
    // A new wrapper is built on every call, so callers should not rely on identity between calls.
    return new LocalPlatformDb(this);
  }

  public KitDb kitDb()
  {
    return new LocalKitDb(this);
  }

  public ManifestDb manifestDb()
  {
    return new LocalManifestDb(this);
  }

  public File buildApp(XElem input, CompilerLog log) throws Exception
  {
    // Per the SedonaEnv contract, the caller deletes the returned file; it is removed here only
    // when decoding or encoding fails.
    File outFile = File.createTempFile("app", ".sab");
      
    log.info("  Compiling app.sab");    

    OfflineApp app;
    try
    {
      // The XML is decoded fully before anything is written, so a malformed spec fails before
      // encodeAppBinary touches the temp file.
      app = OfflineApp.decodeAppXml(input);
      app.encodeAppBinary(outFile);
    }
    catch (Exception e)
    {
      // a failed build leaves no temp file behind
      outFile.delete();
      throw e;
    }

    log.info("  +----------------------------------");
    // The sizes are read from the app after encoding and formatted by TextUtil.kb.
    log.info("  |  RAM:   " + TextUtil.kb(app.ramSize()));
    log.info("  |  FLASH: " + TextUtil.kb(app.flashSize()));
    log.info("  +----------------------------------");

    return outFile;
  }

  public File buildScode(XElem input, CompilerLog log) throws Exception
  {
    // The license check runs before any temp file exists, so a refused host leaves nothing to
    // clean up.
    verifyJace2();
    // The attribute is read and then stripped so the compiler never sees it; when it is absent,
    // platformId is null and native checks are skipped.
    String platformId = input.get("__platformId__", null);
    input.removeAttr("__platformId__");
    
    // The kit set is written to disk because the compiler takes a file as input.
    File xmlFile = File.createTempFile("kits", ".xml");
    input.write(xmlFile);

    sedonac.Compiler c = new sedonac.Compiler();

    c.log = log;
    try
    {
      c.compile(xmlFile);

      // The output path swaps the extension of the temp XML name, for example kits123.xml becomes
      // kits123.scode in the same directory.
      String filename = xmlFile.getName();
      filename = filename.substring(0, filename.lastIndexOf('.'));
      filename = filename + ".scode";
      File scode = new File(xmlFile.getParentFile(), filename);
      
      // Runs after compiling because it scans the compiled IR in c.kits; an incompatibility throws
      // after the scode has been produced, which is then deleted.
      try
      {
        checkNativeCompatibility(platformId, c);
      }
      catch (Exception e)
      {
        scode.delete();
        throw e;
      }
      return scode;
    }
    finally
    {
      // The input XML is always deleted; a returned scode file is left for the caller.
      if (!xmlFile.delete()) xmlFile.deleteOnExit();
    }
  }
  
  private final void verifyJace2() throws Exception
  {
    // Only hosts whose ID contains NPM2 need the license feature; all other hosts pass straight
    // through.
    if (Sys.getHostId().indexOf("NPM2") >= 0)
    {
      try
      {
        // A missing feature raises LicenseException, which is rewrapped with a message naming the
        // required feature.
        Sys.getLicenseManager().checkFeature("tridium", "maxHeap");
      }
      catch (LicenseException e)
      {
        throw new Exception("JACE2 must have the 'maxHeap' license feature to compile scode", e);
      }
    }
  }
  
  private final void checkNativeCompatibility(String platformId, sedonac.Compiler c) 
    throws Exception
  {
    if (platformId == null) return;

    // find the platform manifest for platform ID
    PlatformManifest manifest = platformDb().getPlatformManifest(platformId);
    // An unknown platform, including one whose manifest failed to load and came back as null, only
    // logs and skips the checks, so the build still succeeds.
    if (manifest == null)
    {
      c.log.info("  Could not find platform manifest for " + platformId + ". Skipping native compatibility checks");
      return;
    }

    c.log.info("\n  Checking scode compatibility with target platform SVM");
    c.log.info("  Target platform is: " + platformId + "\n");

    // Maps each native ID string to the qualified name the SVM declares for it; if an ID repeats
    // in the manifest, the later entry wins.
    HashMap svmNativeMethods = new HashMap(manifest.nativeMethods.length);
    for (int i = 0; i < manifest.nativeMethods.length; ++i)
      svmNativeMethods.put(manifest.nativeMethods[i].nativeId, manifest.nativeMethods[i].qname);

    int errors = 0;
    StringBuffer buf = new StringBuffer();
    // Walks kits, then types, then the slots each type declares, and inspects only methods that
    // have code.
    for (int i = 0; i < c.kits.length; ++i)
    {
      IrKit kit = c.kits[i];
      for (int j = 0; j < kit.types.length; ++j)
      {
        IrSlot[] slots = kit.types[j].declared;
        for (int k = 0; k < slots.length; ++k)
        {
          if (!slots[k].isMethod()) continue;
          IrMethod m = (IrMethod)slots[k];
          if (m.code == null) continue;
          for (int p = 0; p < m.code.length; ++p)
          {
            IrOp op = m.code[p];
            String qname;
            NativeId nativeId;

            // native call opcodes
            switch (op.opcode)
            {
              // For these opcodes the op argument resolves to the called method, whose nativeId is
              // looked up; every other opcode is ignored.
              case 223:
              case 224:
              case 225:
                nativeId = op.argToMethod().nativeId;
                qname = op.arg;
                // The lookup uses nativeId.toString(), so it matches only if that text equals the
                // manifest's nativeId strings.
                String qnm = (String)svmNativeMethods.get(nativeId.toString());
                if (qnm != null)
                {
                  // Two kinds of problem are counted: an ID the SVM maps to a different qualified
                  // name, and an ID the SVM does not list at all.
                  if (!qnm.equals(qname))
                  {  
                    ++errors;
                    buf.append("[scode <> svm]: ");
                    buf.append(qname).append(' ').append(nativeId).append(" <> ");
                    buf.append(qnm).append(' ').append(nativeId).append('\n');
                  }
                }
                else
                {
                  ++errors;
                  buf.append(qname).append(' ').append(nativeId).append(' ');
                  buf.append("not implemented in the SVM\n");
                }
              break;
            }
          }
        }
      }
    }
    // All problems are collected before throwing, so one exception reports every mismatch;
    // buildScode catches it and deletes the scode.
    if (errors > 0)
    {
      StringBuffer buf2 = new StringBuffer();
      buf2.append("Platform SVM is not natively compatible with generated scode.\n");
      buf2.append(errors).append(" scode native compatibilty problem(s) identified:\n");
      buf2.append(buf.toString()).append('\n');

      throw new Exception(buf2.toString());
    }
  }


///////////////////////////////////////////////////////////////////////////
// LocalPlatformDb
///////////////////////////////////////////////////////////////////////////

  private static class LocalPlatformDb extends PlatformDb
  {
    /**
     * The shared platform store handle is fetched once, when the wrapper is constructed.
     */
    private sedona.platform.PlatformDb db = sedona.platform.PlatformDb.db();

    public PlatformManifest getPlatformManifest(String platformId)
    {
      try
      {
        // Any load failure becomes null, which callers treat as platform not found.
        return db.loadExact(platformId);
      }
      catch (Exception e)
      {
        return null;
      }
    }

    public String getSvmUri(String platformId)
    {
      sedona.platform.PlatformDb.DbVm vm = db.getVm(platformId);
      // Returns null when the store has no VM for the platform.
      return (vm == null) ? null : vm.name();
    }

    public void extractPar(String platformId, File file)
    {
      db.extractPar(platformId, file);
    }

    public void installPar(ZipInputStream in)
    {
      db.install(in);
    }

    public LocalPlatformDb(SedonaEnv env)
    {
      super(env);
    }
  }


///////////////////////////////////////////////////////////////////////////
// LocalKitDb
///////////////////////////////////////////////////////////////////////////

  private static class LocalKitDb extends KitDb
  {
    public String[] kits()
    {
      return sedona.kit.KitDb.kits();
    }

    public KitSummary[] list(String name) throws Exception
    {
      // Each listed kit file is parsed as XML into a KitManifest; one unreadable file makes the
      // whole listing throw.
      KitFile[] files = sedona.kit.KitDb.list(name);
      Summary[] sums = new Summary[files.length];
      for (int i = 0; i < files.length; ++i)
      {
        XElem elem = XParser.make(files[i].file).parse();
        KitManifest m = KitManifest.fromXml(elem);
        sums[i] = new Summary(m);
      }
      return sums;
    }

    public boolean extractKit(Depend depend, OutputStream out) throws Exception
    {
      // A Depend with no match returns false and writes nothing to out.
      KitFile kf = sedona.kit.KitDb.matchBest(depend);
      if (kf == null) return false;
      FileInputStream in = new FileInputStream(kf.file);
      try
      {
        // Only the input file is closed; out belongs to the caller and stays open.
        FileUtil.pipe(in, out);
        return true;
      }
      finally
      {
        in.close();
      }
    }

    public void installKit(String name, int checksum, Version version, InputStream in) 
      throws Exception
    {
      // The name becomes a path component in toFile, so it must be a single plain name; for
      // example, "../x" is rejected because it contains '/'.
      if (!isPlainFileName(name))
        throw new Exception("Invalid kit name: " + name);
      File file = sedona.kit.KitDb.toFile(name, checksum, version);
      // The kit directory is created if it is missing; an existing file at the target path is
      // overwritten, and the input stream is left open for the caller.
      file.getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(file);
      try
      {
        FileUtil.pipe(in, out);
      }
      finally
      {
        out.close();
      }
    }

    private static boolean isPlainFileName(String name)
    {
      // The final comparison with File.getName rejects any name that the platform's path parsing
      // would split differently.
      return name != null && name.length() > 0
        && !name.equals(".") && !name.equals("..")
        && name.indexOf('/') < 0 && name.indexOf('\\') < 0
        && new File(name).getName().equals(name);
    }

    public LocalKitDb(SedonaEnv env)
    {
      super(env);
    }
  }


///////////////////////////////////////////////////////////////////////////
// Summary
///////////////////////////////////////////////////////////////////////////

  private static class Summary extends KitDb.KitSummary
  {
    /**
     * Adapts a parsed KitManifest to KitSummary; every accessor reads straight from the manifest.
     */
    private final KitManifest manifest;

    public String name()      { return manifest.name; }
    public int checksum()     { return manifest.checksum; }
    public Version version()  { return manifest.version; }
    public Depend[] depends() { return manifest.depends; }
    public boolean hasNatives() { return manifest.hasNatives; }
    /**
     * The manifest build time is converted to epoch milliseconds.
     */
    public long buildTime()         { return manifest.buildTime.getMillis(); }

    public Summary(KitManifest manifest)
    {
      this.manifest = manifest;
    }
  }


///////////////////////////////////////////////////////////////////////////
// LocalManifestDb
///////////////////////////////////////////////////////////////////////////

  private static class LocalManifestDb extends ManifestDb
  {
    public KitManifest extractManifest(KitPart part)
    {
      try
      {
        // Load failures are logged only when trace is on and otherwise vanish into a null return.
        return sedona.manifest.ManifestDb.load(part);
      }
      catch(Exception ex)
      {
        if (log.isTraceOn())
          log.trace("exception loading " + part, ex);
        return null;
      }
    }

    public boolean installManifest(KitManifest m)
    {
      boolean ok = false;
      // A null manifest returns false without touching the store.
      if (m != null) ok = sedona.manifest.ManifestDb.save(m);
      return ok;
    }

    public LocalManifestDb(SedonaEnv env)
    {
      super(env);
    }
  }

  /**
   * The shared log for this environment; LocalManifestDb uses it for trace output.
   */
  static protected final Log log = Log.getLog("sedona.localenv");
}
