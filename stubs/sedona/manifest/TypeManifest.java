// Stand-in for the device framework's sedona.manifest.TypeManifest: one type of a kit manifest.
package sedona.manifest;

import sedona.Facets;
import sedona.xml.XElem;

/**
 * XML: &lt;type name="Folder" base="sys::Component" sizeof="40"
 * abstract="true" interface="true" facets="..."&gt; with prop and
 * action children. A type's id is its position in the kit.
 */
public final class TypeManifest
{
  public static final int ABSTRACT  = 0x01;
  public static final int INTERFACE = 0x08;

  TypeManifest(KitManifest kit, int id, XElem x)
  {
    this.kit    = kit;
    this.id     = id;
    this.name   = x.get("name");
    this.base   = x.get("base", null);
    this.sizeof = x.geti("sizeof", 0);
    this.flags  = (x.getb("abstract", false) ? ABSTRACT : 0) | (x.getb("interface", false) ? INTERFACE : 0);
    this.facets = Facets.parse(x.get("facets", null));
    XElem[] kids = x.elems();
    java.util.ArrayList acc = new java.util.ArrayList();
    for (int i=0; i<kids.length; ++i)
      if (kids[i].name().equals("prop") || kids[i].name().equals("action")) acc.add(new SlotManifest(kids[i]));
    this.slots = (SlotManifest[])acc.toArray(new SlotManifest[acc.size()]);
  }

  public final KitManifest kit;
  public final int id;
  public final String name;
  public final String base;
  public final int sizeof;
  public final int flags;
  public final Facets facets;
  public final SlotManifest[] slots;
}
