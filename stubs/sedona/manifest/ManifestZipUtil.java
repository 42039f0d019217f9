// Stand-in for the device framework's sedona.manifest.ManifestZipUtil: kit manifests read from a zip (entries <kit>-<checksum>.xml) or from plain XML.
package sedona.manifest;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sedona.Buf;
import sedona.KitPart;
import sedona.xml.XParser;

public final class ManifestZipUtil
{
  /** The manifest of the part, from a zip or a plain XML buf; null if absent or another kit. */
  public static KitManifest extract(Buf buf, KitPart part)
    throws Exception
  {
    return extract(buf, new KitPart[] { part })[0];
  }

  /** One result per part, in the same order; null where the buf has none. */
  public static KitManifest[] extract(Buf buf, KitPart[] parts)
    throws Exception
  {
    KitManifest[] r = new KitManifest[parts.length];
    buf.seek(0);
    boolean zip = buf.size() > 2 && buf.bytes[0] == 'P' && buf.bytes[1] == 'K';
    if (!zip)
    {
      match(KitManifest.fromXml(XParser.make("manifest", buf.getInputStream()).parse()), parts, r);
      return r;
    }
    ZipInputStream in = new ZipInputStream(buf.getInputStream());
    for (ZipEntry e; (e = in.getNextEntry()) != null; )
    {
      if (e.getName().endsWith(".xml"))
        match(KitManifest.fromXml(XParser.make(e.getName(), (InputStream)in).parse(false)), parts, r);
      in.closeEntry();
    }
    return r;
  }

  private static void match(KitManifest m, KitPart[] parts, KitManifest[] r)
  {
    for (int i=0; i<parts.length; ++i)
      if (parts[i].name.equals(m.name) && parts[i].checksum == m.checksum) r[i] = m;
  }
}
