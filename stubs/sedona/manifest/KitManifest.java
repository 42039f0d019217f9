// Stand-in for the device framework's sedona.manifest.KitManifest: a kit's manifest in this replacement's plain XML.
package sedona.manifest;

import sedona.Depend;
import sedona.KitPart;
import sedona.util.Abstime;
import sedona.util.Version;
import sedona.xml.XElem;

/**
 * XML: &lt;kitManifest name="sys" checksum="1a2b3c4d" version="1.0"
 * hasNatives="true" buildTime="2020-01-01T00:00:00Z"&gt; with
 * &lt;depend on="sys 1.0+"/&gt; and &lt;type&gt; children (see TypeManifest).
 */
public final class KitManifest
{
  public static KitManifest fromXml(XElem x)
    throws Exception
  {
    if (!x.name().equals("kitManifest"))
      throw new Exception("Not a kit manifest: <" + x.name() + ">");
    return new KitManifest(x);
  }

  private KitManifest(XElem x)
  {
    this.xml        = x;
    this.name       = x.get("name");
    this.checksum   = (int)java.lang.Long.parseLong(x.get("checksum"), 16);
    this.version    = new Version(x.get("version"));
    this.hasNatives = x.getb("hasNatives", false);
    this.buildTime  = Abstime.parse(x.get("buildTime", "2000-01-01T00:00:00Z"));
    XElem[] d = x.elems("depend");
    this.depends = new Depend[d.length];
    for (int i=0; i<d.length; ++i)
      depends[i] = Depend.parse(d[i].get("on"));
    XElem[] t = x.elems("type");
    this.types = new TypeManifest[t.length];
    for (int i=0; i<t.length; ++i)
      types[i] = new TypeManifest(this, i, t[i]);
  }

  /** The part key "name-checksumHex" (as KitPart.key). */
  public String part() { return kitPart().key; }

  public KitPart kitPart() { return new KitPart(name, checksum, version); }

  public String toString() { return part(); }

  public final XElem xml;
  public final String name;
  public final int checksum;
  public final Version version;
  public final boolean hasNatives;
  public final Abstime buildTime;
  public final Depend[] depends;
  public final TypeManifest[] types;
}
