// Stand-in for the host's javax.baja.xml.XElem: an XML element with its attributes.
package javax.baja.xml;

import java.util.LinkedHashMap;

public class XElem
{
  public XElem(String name) { this.name = name; }

  public String name() { return name; }

  public XElem addAttr(String name, String value) { attrs.put(name, value); return this; }

  public String get(String name, String def) { String v = (String)attrs.get(name); return v == null ? def : v; }

  public int geti(String name, int def) { String v = get(name, null); return v == null ? def : Integer.parseInt(v); }

  private final String name;
  private final LinkedHashMap attrs = new LinkedHashMap();
}
