// Stand-in for the host's javax.baja.ui.pane.BBorderPane: one widget with a border and margins.
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

public class BBorderPane
  extends BPane
{
  public BBorderPane() {}
  public BBorderPane(BWidget content) { setContent(content); }
  public BBorderPane(BWidget content, String title) { setContent(content); this.title = title; }
  /**
   * Padding, border and margins passed to these constructors are ignored here, unlike the host's
   * pane, which draws them.
   */
  public BBorderPane(BWidget content, BInsets padding) { setContent(content); }
  public BBorderPane(BWidget content, BBorder border) { setContent(content); }
  public BBorderPane(BWidget content, BBorder border, BInsets padding) { setContent(content); }
  public BBorderPane(BWidget content, double top, double right, double bottom, double left) { setContent(content); }
  public void setContent(BWidget w) { put("content", w); }
  public BWidget getContent() { return take("content"); }
  public String describe() { return title == null ? "" : "\"" + title + "\""; }
  private String title;
  public void setBackground(javax.baja.gx.BBrush b) {}
}
