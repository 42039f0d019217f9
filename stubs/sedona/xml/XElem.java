// Stand-in for the device framework's sedona.xml.XElem: an XML element with ordered attributes, child elements and text.
package sedona.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class XElem
{
  public XElem(String name) { this.name = name; }

  public String name() { return name; }

  public String text() { return text; }

  public XElem setText(String text) { this.text = text; return this; }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  /** The attribute; throws if absent. */
  public String get(String attr)
  {
    String v = (String)attrs.get(attr);
    if (v == null) throw new IllegalArgumentException("Missing attribute '" + attr + "' in <" + name + ">");
    return v;
  }

  public String get(String attr, String def)
  {
    String v = (String)attrs.get(attr);
    return v == null ? def : v;
  }

  public int geti(String attr, int def)
  {
    String v = (String)attrs.get(attr);
    return v == null ? def : Integer.decode(v).intValue();
  }

  public boolean getb(String attr, boolean def)
  {
    String v = (String)attrs.get(attr);
    return v == null ? def : v.equals("true");
  }

  public XElem addAttr(String attr, String val)
  {
    attrs.put(attr, val);
    return this;
  }

  public void removeAttr(String attr) { attrs.remove(attr); }

////////////////////////////////////////////////////////////////
// Children
////////////////////////////////////////////////////////////////

  public XElem addContent(XElem kid)
  {
    kids.add(kid);
    return this;
  }

  public XElem[] elems() { return (XElem[])kids.toArray(new XElem[kids.size()]); }

  public XElem[] elems(String name)
  {
    ArrayList acc = new ArrayList();
    for (int i=0; i<kids.size(); ++i)
      if (((XElem)kids.get(i)).name.equals(name)) acc.add(kids.get(i));
    return (XElem[])acc.toArray(new XElem[acc.size()]);
  }

  /** The first child of that name, or null. */
  public XElem elem(String name)
  {
    XElem[] e = elems(name);
    return e.length == 0 ? null : e[0];
  }

////////////////////////////////////////////////////////////////
// Write
////////////////////////////////////////////////////////////////

  public void write(File f)
    throws IOException
  {
    XWriter out = new XWriter(new FileOutputStream(f));
    try
    {
      out.prolog();
      write(out, 0);
    }
    finally
    {
      out.close();
    }
  }

  public void write(XWriter out, int indent)
  {
    out.indent(indent).w('<').w(name);
    for (Iterator it = attrs.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      out.attr((String)e.getKey(), (String)e.getValue());
    }
    if (kids.isEmpty() && text == null)
    {
      out.w("/>\n");
      return;
    }
    out.w('>');
    if (text != null) out.escape(text);
    if (!kids.isEmpty())
    {
      out.w('\n');
      for (int i=0; i<kids.size(); ++i)
        ((XElem)kids.get(i)).write(out, indent+1);
      out.indent(indent);
    }
    out.w("</").w(name).w(">\n");
  }

  public String toString() { return "<" + name + " " + attrs + ">"; }

  private final String name;
  private final LinkedHashMap attrs = new LinkedHashMap();
  private final ArrayList kids = new ArrayList();
  private String text;
}
