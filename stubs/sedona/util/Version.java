// Stand-in for the device framework's sedona.util.Version: a dotted version such as "1.0.3".
package sedona.util;

public final class Version
  implements Comparable
{
  public Version(String s)
  {
    String[] parts = TextUtil.split(s.trim(), '.');
    segments = new int[parts.length];
    for (int i=0; i<parts.length; ++i)
      segments[i] = Integer.parseInt(parts[i].trim());
    this.str = s.trim();
  }

  public int segment(int i) { return segments[i]; }
  public int size() { return segments.length; }

  /**
   * Segment by segment; a missing segment counts as lower, so 1.0 < 1.0.1.
   * Gives exactly -1, 0 or 1.
   */
  public int compareTo(Object o)
  {
    int[] a = segments, b = ((Version)o).segments;
    for (int i=0; i<a.length && i<b.length; ++i)
    {
      if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
    }
    if (a.length == b.length) return 0;
    return a.length < b.length ? -1 : 1;
  }

  public boolean equals(Object o)
  {
    return o instanceof Version && compareTo(o) == 0;
  }

  public int hashCode() { return java.util.Arrays.hashCode(segments); }

  public String toString() { return str; }

  private final int[] segments;
  private final String str;
}
