// Stand-in for the device framework's sedona.xml.XWriter: a UTF-8 XML text writer.
package sedona.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class XWriter
  extends PrintWriter
{
  public XWriter(OutputStream out)
  {
    super(new OutputStreamWriter(out, StandardCharsets.UTF_8));
  }

  public XWriter w(String s) { write(s); return this; }

  public XWriter w(char c) { write(c); return this; }

  public XWriter prolog() { return w("<?xml version='1.0' encoding='UTF-8'?>\n"); }

  public XWriter indent(int n)
  {
    for (int i=0; i<n; ++i) write("  ");
    return this;
  }

  /** Writes ' name="value"' with the value escaped. */
  public XWriter attr(String name, String val)
  {
    w(' ').w(name).w("=\"");
    escape(val);
    return w('"');
  }

  public XWriter escape(String s)
  {
    for (int i=0; i<s.length(); ++i)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '<':  write("&lt;"); break;
        case '>':  write("&gt;"); break;
        case '&':  write("&amp;"); break;
        case '"':  write("&quot;"); break;
        case '\'': write("&apos;"); break;
        default:
          if (c < 0x20 && c != '\n' && c != '\t') write("&#" + (int)c + ";");
          else write(c);
      }
    }
    return this;
  }
}
