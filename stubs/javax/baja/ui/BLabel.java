// Stand-in for the host's javax.baja.ui.BLabel: a text and/or image.
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.ui.enums.BHalign;

public class BLabel
  extends BWidget
{
  public BLabel() { this(null, ""); }
  public BLabel(String text) { this(null, text); }
  public BLabel(String text, BFont font) { this(null, text); this.font = font; }
  public BLabel(BImage image) { this(image, ""); }
  public BLabel(BImage image, String text) { this.image = image; this.text = text; }
  public BLabel(BImage image, String text, BFont font) { this(image, text); this.font = font; }
  /**
   * The halign is dropped in this stub, unlike the host's label, which keeps it and uses it when
   * drawing the text.
   */
  public BLabel(String text, BFont font, BHalign halign) { this(text, font); }
  public BLabel(BImage image, String text, BFont font, BHalign halign) { this(image, text, font); }

  public String getText() { return text; }
  public void setText(String t) { text = t; }
  public BImage getImage() { return image; }
  public void setImage(BImage i) { image = i; }
  public BFont getFont() { return font; }
  public void setFont(BFont f) { font = f; }
  public void setBackground(BBrush b) {}
  public void setHalign(BHalign h) {}
  public String describe() { return "\"" + text + "\""; }

  private String text;
  private BImage image;
  private BFont font;
}
