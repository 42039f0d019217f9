// Stand-in for the device framework's sedona.Depend: a kit dependency such as "sys 1.0+" or "sys 0x1a2b, 1.0.3".
package sedona;

import sedona.util.TextUtil;
import sedona.util.Version;

/**
 * Form: name, then optional comma separated parts: "0x" hex checksum,
 * a version ("1.0" matches 1.0 and 1.0.x), "1.0+" (that or later) or
 * "1.0-2.0" (inclusive range, prefixes as above).
 */
public final class Depend
{
  public static Depend parse(String s)
  {
    s = s.trim();
    int sp = s.indexOf(' ');
    Depend d = new Depend(sp < 0 ? s : s.substring(0, sp), s);
    if (sp < 0) return d;
    String[] parts = TextUtil.splitAndTrim(s.substring(sp+1), ',');
    for (int i=0; i<parts.length; ++i)
    {
      String p = parts[i];
      if (p.startsWith("0x"))
        d.checksum = (int)java.lang.Long.parseLong(p.substring(2), 16);
      else if (p.endsWith("+"))
        d.min = new Version(p.substring(0, p.length()-1));
      else if (p.indexOf('-') > 0)
      {
        d.min = new Version(p.substring(0, p.indexOf('-')));
        d.max = new Version(p.substring(p.indexOf('-')+1));
      }
      else
        d.min = d.max = new Version(p);
    }
    return d;
  }

  private Depend(String name, String str) { this.name = name; this.str = str; }

  public String name() { return name; }

  public int checksum() { return checksum == null ? 0 : checksum.intValue(); }

  /** Version test only. */
  public boolean match(Version v)
  {
    if (min != null && prefixCompare(v, min) < 0) return false;
    if (max != null && prefixCompare(v, max) > 0) return false;
    return true;
  }

  /** Version test, and the checksum when the depend names one. */
  public boolean match(Version v, int checksum)
  {
    if (this.checksum != null && this.checksum.intValue() != checksum) return false;
    return match(v);
  }

  /** Compares only as many segments as the bound has. */
  private static int prefixCompare(Version v, Version bound)
  {
    for (int i=0; i<bound.size(); ++i)
    {
      int a = i < v.size() ? v.segment(i) : 0;
      if (a != bound.segment(i)) return a < bound.segment(i) ? -1 : 1;
    }
    return 0;
  }

  public boolean equals(Object o) { return o instanceof Depend && o.toString().equals(str); }
  public int hashCode() { return str.hashCode(); }
  public String toString() { return str; }

  private final String name;
  private final String str;
  private Integer checksum;
  private Version min, max;
}
