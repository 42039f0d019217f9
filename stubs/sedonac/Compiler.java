// Stand-in for the device framework's compiler sedonac.Compiler: converts .sax <-> .sab through OfflineApp and lists a kits spec into a plain .scode; what it cannot do goes to the log.
package sedonac;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import sedona.Buf;
import sedona.Depend;
import sedona.kit.KitDb;
import sedona.kit.KitFile;
import sedona.manifest.KitManifest;
import sedona.manifest.SlotManifest;
import sedona.manifest.TypeManifest;
import sedona.offline.OfflineApp;
import sedona.util.FileUtil;
import sedona.xml.XElem;
import sedona.xml.XParser;

import sedonac.ir.IrKit;
import sedonac.ir.IrMethod;
import sedonac.ir.IrSlot;
import sedonac.ir.IrType;

/**
 * compile(file) writes beside the input: app.sax gives app.sab, app.sab
 * gives app.sax, and a kits spec kits.xml (&lt;depend on="sys 1.0"/&gt;
 * children) gives kits.scode. This stand-in generates no code: the scode
 * holds magic "SCOD", u1 kit count and per kit name, i4 checksum and
 * version; kits holds each kit's types and slots, with no method code.
 */
public class Compiler
{
  /** Compile each file named; the launcher bin/sedonac.sh of the stand-in home calls this. */
  public static void main(String[] args)
    throws Exception
  {
    for (int i=0; i<args.length; ++i)
      new Compiler().compile(new File(args[i]));
  }

  public void compile(File file)
    throws Exception
  {
    String name = file.getName();
    String ext = FileUtil.getExtension(name);
    File base = new File(file.getParentFile(), FileUtil.getBase(name));
    if ("sax".equals(ext))
    {
      File out = new File(base.getPath() + ".sab");
      log.info("  Compiling " + name + " -> " + out.getName());
      read(file, true).encodeAppBinary(out);
    }
    else if ("sab".equals(ext))
    {
      File out = new File(base.getPath() + ".sax");
      log.info("  Decompiling " + name + " -> " + out.getName());
      read(file, false).encodeAppXml(out);
    }
    else if ("xml".equals(ext))
    {
      // Any .xml is read as a kits spec here, while the real sedonac treats kit, scode and other
      // build files differently.
      compileKits(XParser.make(file).parse(), new File(base.getPath() + ".scode"));
    }
    else
    {
      log.error("Cannot compile " + name + ": only .sax, .sab and kits .xml are supported");
      throw new Exception("Cannot compile " + name);
    }
  }

  private static OfflineApp read(File f, boolean xml)
    throws Exception
  {
    InputStream in = new FileInputStream(f);
    try
    {
      return xml ? OfflineApp.decodeAppXml(f.getName(), in) : OfflineApp.decodeAppBinary(in);
    }
    finally
    {
      in.close();
    }
  }

  private void compileKits(XElem spec, File out)
    throws Exception
  {
    XElem[] depends = spec.elems("depend");
    kits = new IrKit[depends.length];
    Buf buf = new Buf();
    buf.write(new byte[] { 'S', 'C', 'O', 'D' }, 0, 4);
    buf.u1(depends.length);
    for (int i=0; i<depends.length; ++i)
    {
      Depend d = Depend.parse(depends[i].get("on"));
      KitFile kf = KitDb.matchBest(d);
      if (kf == null)
      {
        log.error("Missing kit: " + d);
        throw new Exception("Missing kit: " + d);
      }
      KitManifest m = KitManifest.fromXml(XParser.make(kf.file).parse());
      kits[i] = toIr(m);
      buf.str(m.name);
      buf.i4(m.checksum);
      buf.str(m.version.toString());
      log.info("  Kit " + m.part() + " " + m.version);
    }
    // This scode lists kits only, unlike the real sedonac, which links method code into a runnable
    // image.
    log.warn("compiler stand-in: no method code generated; " + out.getName() + " lists the kits only");
    FileOutputStream fout = new FileOutputStream(out);
    try
    {
      fout.write(buf.trim());
    }
    finally
    {
      fout.close();
    }
  }

  private static IrKit toIr(KitManifest m)
  {
    IrKit k = new IrKit(m.name, m.checksum, m.version);
    k.types = new IrType[m.types.length];
    for (int i=0; i<m.types.length; ++i)
    {
      TypeManifest t = m.types[i];
      ArrayList slots = new ArrayList();
      for (int j=0; j<t.slots.length; ++j)
      {
        SlotManifest s = t.slots[j];
        String qname = m.name + "::" + t.name + "." + s.name;
        slots.add(s.action ? new IrMethod(qname) : new IrSlot(qname));
      }
      k.types[i] = new IrType(m.name + "::" + t.name, (IrSlot[])slots.toArray(new IrSlot[slots.size()]));
    }
    return k;
  }

  public CompilerLog log = new CompilerLog();
  public IrKit[] kits = new IrKit[0];
}
