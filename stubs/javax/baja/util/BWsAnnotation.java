// Stand-in for the host's javax.baja.util.BWsAnnotation: a wire-sheet position (p, q) and width.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BWsAnnotation
  extends BSimple
{
  public static BWsAnnotation make(int p, int q) { return make(p, q, 8); }

  public static BWsAnnotation make(int p, int q, int width) { return new BWsAnnotation(p, q, width); }

  private BWsAnnotation(int p, int q, int width) { this.p = p; this.q = q; this.width = width; }

  public String encodeToString() { return p + "," + q + "," + width; }

  public BObject decodeFromString(String s)
  {
    String[] a = TextUtil.split(s, ',');
    return make(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
  }

  public static final BWsAnnotation DEFAULT = new BWsAnnotation(0, 0, 8);

  public final int p;
  public final int q;
  public final int width;
}
