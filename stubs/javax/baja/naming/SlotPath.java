// Stand-in for the host's javax.baja.naming.SlotPath: a "slot:/a/b" path of slot names, and the escaping of names.
package javax.baja.naming;

import javax.baja.util.TextUtil;

public class SlotPath
  implements OrdQuery
{
  public SlotPath(String scheme, String[] names) { this.scheme = scheme; this.names = names; this.absolute = true; }

  public SlotPath(String body) { this("slot", body); }

  public SlotPath(String scheme, String body)
  {
    this.scheme = scheme;
    this.absolute = body.startsWith("/");
    String b = absolute ? body.substring(1) : body;
    this.names = b.length() == 0 ? new String[0] : TextUtil.split(b, '/');
  }

  public String[] getNames() { return (String[])names.clone(); }
  public int depth() { return names.length; }
  public boolean isAbsolute() { return absolute; }
  public boolean isHost() { return false; }
  public boolean isSession() { return false; }
  public void normalize(OrdQueryList list, int index) {}
  public String getScheme() { return scheme; }

  public String getBody()
  {
    StringBuffer s = new StringBuffer(absolute ? "/" : "");
    for (int i=0; i<names.length; ++i) s.append(i == 0 ? "" : "/").append(names[i]);
    return s.toString();
  }

  public String toString() { return scheme + ":" + getBody(); }

  /** Letters, digits and '_' stay; every other character becomes $xx. */
  public static String escape(String s)
  {
    StringBuffer r = new StringBuffer();
    for (int i=0; i<s.length(); ++i)
    {
      char c = s.charAt(i);
      if (Character.isLetterOrDigit(c) && c < 128 || c == '_') r.append(c);
      else r.append('$').append(Integer.toHexString(c | 0x100).substring(1));
    }
    return r.toString();
  }

  public static String unescape(String s)
  {
    if (s == null || s.indexOf('$') < 0) return s;
    StringBuffer r = new StringBuffer();
    for (int i=0; i<s.length(); ++i)
    {
      char c = s.charAt(i);
      if (c == '$' && i+2 < s.length()) { r.append((char)Integer.parseInt(s.substring(i+1, i+3), 16)); i += 2; }
      else r.append(c);
    }
    return r.toString();
  }

  public static boolean isValidName(String s) { return s != null && s.length() > 0 && escape(s).equals(s) && !Character.isDigit(s.charAt(0)); }

  private final String scheme;
  private final String[] names;
  private final boolean absolute;
}
