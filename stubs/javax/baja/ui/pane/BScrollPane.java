// Stand-in for the host's javax.baja.ui.pane.BScrollPane: one widget that scrolls.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BScrollBarPolicy;

public class BScrollPane
  extends BPane
{
  public BScrollPane() {}
  public BScrollPane(BWidget content) { setContent(content); }
  public void setContent(BWidget w) { put("content", w); }
  public BWidget getContent() { return take("content"); }
  public void setViewportBackground(javax.baja.gx.BBrush b) {}
  public void setBorderPolicy(BScrollBarPolicy p) {}
  /**
   * Ignored here, unlike the host's pane, which applies the policy.
   */
  public void setHpolicy(BScrollBarPolicy p) {}
}
