// Stand-in for the host's javax.baja.gx.BColor: a colour by its "#rrggbb" text.
package javax.baja.gx;

import javax.baja.sys.BSimple;

/**
 * Keeps a colour only as its text; make(String) stores any string without checking it.
 */
public final class BColor
  extends BSimple
{
  public static final BColor black = make("#000000");
  public static final BColor white = make("#ffffff");
  public static final BColor gray = make("#808080");
  public static final BColor lightGray = make("#c0c0c0");
  public static final BColor yellow = make("#ffff00");
  public static final BColor DEFAULT = black;
  public static BColor make(String s) { return new BColor(s); }
  public static BColor make(int r, int g, int b) { return new BColor("#" + Integer.toHexString(0x1000000 | r << 16 | g << 8 | b).substring(1)); }
  private BColor(String s) { this.s = s; }
  public BBrush toBrush() { return BBrush.make(s); }
  public String toString() { return s; }
  private final String s;
}
