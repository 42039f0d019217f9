// Stand-in for the host's javax.baja.xml.XWriter: XML text helpers (escaping only).
package javax.baja.xml;

public class XWriter
{
  /** The text with XML's special characters escaped (and tabs and new lines too, if asked). */
  public static String safeToString(String s, boolean escapeWhitespace)
  {
    StringBuffer sb = new StringBuffer();
    for (int i=0; s != null && i<s.length(); ++i)
    {
      char c = s.charAt(i);
      if (c == '<') sb.append("&lt;"); else if (c == '>') sb.append("&gt;"); else if (c == '&') sb.append("&amp;");
      else if (c == '"') sb.append("&quot;"); else if (c == '\'') sb.append("&#x27;");
      else if (escapeWhitespace && (c == '\n' || c == '\r' || c == '\t')) sb.append("&#x").append(Integer.toHexString(c)).append(';');
      else sb.append(c);
    }
    return sb.toString();
  }
}
