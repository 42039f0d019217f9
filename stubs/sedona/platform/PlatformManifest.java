// Stand-in for the device framework's sedona.platform.PlatformManifest: a platform's id, native kits and methods, and file schemes, in plain XML.
package sedona.platform;

import sedona.Depend;
import sedona.xml.XElem;
import sedona.xml.XWriter;

/**
 * XML: &lt;platformManifest id="..."&gt; with children
 * &lt;nativeKit depend="sys 0x1a2b, 1.0"/&gt;,
 * &lt;nativeMethod id="0::1" qname="sys::Sys.ticks"/&gt; and
 * &lt;scheme name="m" packed="true"/&gt;.
 */
public final class PlatformManifest
{
  public static PlatformManifest decodeXml(XElem x)
  {
    PlatformManifest m = new PlatformManifest();
    m.id = x.get("id");
    XElem[] k = x.elems("nativeKit");
    m.nativeKits = new Depend[k.length];
    for (int i=0; i<k.length; ++i)
      m.nativeKits[i] = Depend.parse(k[i].get("depend"));
    XElem[] n = x.elems("nativeMethod");
    m.nativeMethods = new NativeMethod[n.length];
    for (int i=0; i<n.length; ++i)
      m.nativeMethods[i] = new NativeMethod(n[i].get("id"), n[i].get("qname"));
    m.schemes = x.elems("scheme");
    return m;
  }

  public void encodeXml(XWriter out)
  {
    XElem x = new XElem("platformManifest").addAttr("id", id);
    for (int i=0; i<nativeKits.length; ++i)
      x.addContent(new XElem("nativeKit").addAttr("depend", nativeKits[i].toString()));
    for (int i=0; i<nativeMethods.length; ++i)
      x.addContent(new XElem("nativeMethod").addAttr("id", nativeMethods[i].nativeId).addAttr("qname", nativeMethods[i].qname));
    for (int i=0; i<schemes.length; ++i)
      x.addContent(schemes[i]);
    out.prolog();
    x.write(out, 0);
  }

  /** The scheme element of that name, or null. */
  public XElem getSchemeElem(String scheme)
  {
    for (int i=0; i<schemes.length; ++i)
      if (schemes[i].get("name", "").equals(scheme)) return schemes[i];
    return null;
  }

  public boolean implementsScheme(String scheme) { return getSchemeElem(scheme) != null; }

  public String toString() { return id; }

  public static final class NativeMethod
  {
    public NativeMethod(String nativeId, String qname)
    {
      this.nativeId = nativeId;
      this.qname = qname;
    }

    public final String nativeId;
    public final String qname;
  }

  public String id;
  public Depend[] nativeKits = new Depend[0];
  public NativeMethod[] nativeMethods = new NativeMethod[0];
  public XElem[] schemes = new XElem[0];
}
