// Stand-in for the host's javax.baja.util.Version: a dotted version number.
package javax.baja.util;

public final class Version
  implements Comparable
{
  public Version(String s) { this.s = s; }

  public String toString() { return s; }

  public String toString(int parts)
  {
    String[] a = TextUtil.split(s, '.');
    StringBuffer r = new StringBuffer();
    for (int i=0; i<Math.min(parts, a.length); ++i) r.append(i == 0 ? "" : ".").append(a[i]);
    return r.toString();
  }

  public int compareTo(Object o)
  {
    String[] a = TextUtil.split(s, '.'), b = TextUtil.split(o.toString(), '.');
    for (int i=0; i<Math.min(a.length, b.length); ++i)
    {
      int x = Integer.parseInt(a[i]), y = Integer.parseInt(b[i]);
      if (x != y) return x < y ? -1 : 1;
    }
    return a.length == b.length ? 0 : a.length < b.length ? -1 : 1;
  }

  private final String s;
}
