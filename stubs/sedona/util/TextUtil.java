// Stand-in for the device framework's sedona.util.TextUtil: string splitting and size text.
package sedona.util;

import java.util.ArrayList;

public final class TextUtil
{
  /** Split on every separator; "a,,b" gives "a", "", "b". */
  public static String[] split(String s, char sep)
  {
    ArrayList acc = new ArrayList();
    int start = 0;
    for (int i=0; i<s.length(); ++i)
    {
      if (s.charAt(i) != sep) continue;
      acc.add(s.substring(start, i));
      start = i+1;
    }
    acc.add(s.substring(start));
    return (String[])acc.toArray(new String[acc.size()]);
  }

  /** Split and trim each part; empty parts are dropped. */
  public static String[] splitAndTrim(String s, char sep)
  {
    String[] parts = split(s, sep);
    ArrayList acc = new ArrayList();
    for (int i=0; i<parts.length; ++i)
    {
      String p = parts[i].trim();
      if (p.length() > 0) acc.add(p);
    }
    return (String[])acc.toArray(new String[acc.size()]);
  }

  /** Bytes as kilobytes with one decimal, e.g. 1536 gives "1.5KB". */
  public static String kb(int bytes)
  {
    int tenths = (bytes * 10 + 512) / 1024;
    return (tenths / 10) + "." + (tenths % 10) + "KB";
  }
}
