// Stand-in for the host's javax.baja.util.TextUtil: string helpers.
package javax.baja.util;

import java.util.ArrayList;

public final class TextUtil
{
  /** "fooBarBaz" gives "Foo Bar Baz". */
  public static String toFriendly(String s)
  {
    if (s == null || s.length() == 0) return s;
    StringBuffer r = new StringBuffer();
    r.append(Character.toUpperCase(s.charAt(0)));
    for (int i=1; i<s.length(); ++i)
    {
      char c = s.charAt(i);
      if (Character.isUpperCase(c) && !Character.isUpperCase(s.charAt(i-1))) r.append(' ');
      r.append(c);
    }
    return r.toString();
  }

  public static String[] split(String s, char sep)
  {
    ArrayList r = new ArrayList();
    int start = 0;
    for (int i=0; i<=s.length(); ++i)
      if (i == s.length() || s.charAt(i) == sep) { r.add(s.substring(start, i)); start = i+1; }
    return (String[])r.toArray(new String[r.size()]);
  }

  public static String[] splitAndTrim(String s, char sep)
  {
    String[] r = split(s, sep);
    for (int i=0; i<r.length; ++i) r[i] = r[i].trim();
    return r;
  }

  public static String replace(String s, String from, String to) { return s.replace(from, to); }

  public static String intToHexString(int i) { return Integer.toHexString(i); }

  public static String toLowerCase(String s) { return s.toLowerCase(); }

  public static String toUpperCase(String s) { return s.toUpperCase(); }
}
