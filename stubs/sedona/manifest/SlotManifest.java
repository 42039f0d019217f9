// Stand-in for the device framework's sedona.manifest.SlotManifest: one declared slot of a type in a kit manifest.
package sedona.manifest;

import sedona.Facets;
import sedona.xml.XElem;

/**
 * XML: &lt;prop name="x" type="int" facets="config" default="1"/&gt; or
 * &lt;action name="y" type="void"/&gt;. A type without "::" is a sys type.
 */
public final class SlotManifest
{
  SlotManifest(XElem x)
  {
    this.action = x.name().equals("action");
    this.name   = x.get("name");
    String t    = x.get("type");
    this.type   = t.indexOf("::") < 0 ? "sys::" + t : t;
    this.facets = Facets.parse(x.get("facets", null));
    this.def    = x.get("default", null);
  }

  public final boolean action;
  public final String name;
  public final String type;
  public final Facets facets;
  public final String def;
}
