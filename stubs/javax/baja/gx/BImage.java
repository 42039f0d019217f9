// Stand-in for the host's javax.baja.gx.BImage: an image known by its ord; it loads and draws nothing.
package javax.baja.gx;

import javax.baja.sys.BIcon;
import javax.baja.sys.BSimple;

public final class BImage
  extends BSimple
{
  public static final BImage NULL = new BImage("");
  public static final BImage DEFAULT = NULL;
  public static BImage make(String ord) { return new BImage(ord); }
  public static BImage make(BIcon icon) { return new BImage(String.valueOf(icon)); }
  private BImage(String ord) { this.ord = ord; }
  /**
   * Fixed at 16 here; the host's image gives its own size.
   */
  public double getWidth() { return 16; }
  public double getHeight() { return 16; }
  public BImage getDisabledImage() { return this; }
  public boolean isNull() { return ord.length() == 0; }
  public String encodeToString() { return ord; }
  public String toString() { return ord; }
  private final String ord;
}
