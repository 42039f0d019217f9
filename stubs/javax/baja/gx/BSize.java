// Stand-in for the host's javax.baja.gx.BSize: a width and a height.
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BSize
  extends BSimple
{
  public static final BSize DEFAULT = make(0, 0);
  public static BSize make(double w, double h) { return new BSize(w, h); }
  private BSize(double w, double h) { width = w; height = h; }
  public String toString() { return width + "," + height; }
  public final double width, height;
}
