// Stand-in for the host's javax.baja.gx.BFont: a font by name, size and style, with fixed-width metrics (0.6 of the size a character).
package javax.baja.gx;

import javax.baja.sys.BSimple;

/**
 * Measures text with fixed ratios of the size, not real glyph metrics: 0.6 of the size for each
 * character, 1.2 for height and 0.2 for descent.
 */
public final class BFont
  extends BSimple
{
  public static final int BOLD = 1;
  public static final int ITALIC = 2;
  public static final BFont DEFAULT = make("sans-serif", 11, 0);
  public static BFont make(String name, double size, int style) { return new BFont(name, size, style); }
  public static BFont make(BFont f, int style) { return new BFont(f.name, f.size, style); }
  private BFont(String name, double size, int style) { this.name = name; this.size = size; this.style = style; }
  public String getName() { return name; }
  public double getSize() { return size; }
  public double width(String s) { return s == null ? 0 : s.length() * size * 0.6; }
  public double getHeight() { return size * 1.2; }
  public double getAscent() { return size; }
  public double getDescent() { return size * 0.2; }
  public String toString() { return name + " " + size + (style != 0 ? " style " + style : ""); }
  private final String name;
  private final double size;
  private final int style;
}
