// Stand-in for the host's javax.baja.ui.pane.BConstrainedPane: one widget kept within a minimum and maximum size.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BConstrainedPane
  extends BPane
{
  public BConstrainedPane() {}
  public BConstrainedPane(BWidget content) { setContent(content); }
  public BConstrainedPane(BWidget content, double w, double h) { setContent(content); setPreferredSize(w, h); }
  public void setContent(BWidget w) { put("content", w); }
  public BWidget getContent() { return take("content"); }
  public void setFixedSize(double w, double h) { setPreferredSize(w, h); }
  public void setMinWidth(double w) {}
  public void setMaxHeight(double h) {}
}
