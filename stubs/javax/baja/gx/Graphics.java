// Stand-in for the host's javax.baja.gx.Graphics: a drawing surface that draws nothing but keeps the font.
package javax.baja.gx;

/**
 * Draws nothing: every paint call returns at once, and only the font that was set is kept.
 */
public class Graphics
{
  public void setBrush(BBrush b) {}
  public void setBrush(BColor c) {}
  public void setFont(BFont f) { font = f; }
  public BFont getFont() { return font; }
  public void fillRect(double x, double y, double w, double h) {}
  public void strokeRect(double x, double y, double w, double h) {}
  public void strokeLine(double x1, double y1, double x2, double y2) {}
  public void clip(double x, double y, double w, double h) {}
  public void translate(double x, double y) {}
  public void push() {}
  public void pop() {}
  public void drawString(String s, double x, double y) {}
  public void drawImage(BImage img, double x, double y) {}
  private BFont font = BFont.DEFAULT;
}
