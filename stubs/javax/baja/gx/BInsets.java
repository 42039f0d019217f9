// Stand-in for the host's javax.baja.gx.BInsets: top, right, bottom and left margins.
package javax.baja.gx;

import javax.baja.sys.BSimple;

/**
 * Holds the four margins; make(v, h) puts v at top and bottom and h at right and left.
 */
public final class BInsets
  extends BSimple
{
  public static final BInsets NULL = new BInsets(0, 0, 0, 0);
  public static final BInsets DEFAULT = NULL;
  public static BInsets make(double all) { return new BInsets(all, all, all, all); }
  public static BInsets make(double v, double h) { return new BInsets(v, h, v, h); }
  public static BInsets make(double top, double right, double bottom, double left) { return new BInsets(top, right, bottom, left); }
  private BInsets(double t, double r, double b, double l) { top = t; right = r; bottom = b; left = l; }
  public String toString() { return top + "," + right + "," + bottom + "," + left; }
  public final double top, right, bottom, left;
}
