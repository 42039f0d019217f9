// Stand-in for the host's javax.baja.ui.pane.BSplitPane: two widgets side by side (or one above the other) with a divider.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

public class BSplitPane
  extends BPane
{
  public BSplitPane() {}
  public BSplitPane(BWidget w1, BWidget w2) { setWidget1(w1); setWidget2(w2); }
  public BSplitPane(BOrientation o, double position) { this.position = position; }
  public BSplitPane(BOrientation o, BWidget w1, BWidget w2) { setWidget1(w1); setWidget2(w2); }
  public void setWidget1(BWidget w) { put("widget1", w); }
  public void setWidget2(BWidget w) { put("widget2", w); }
  public BWidget getWidget1() { return take("widget1"); }
  public BWidget getWidget2() { return take("widget2"); }
  public void setDividerPosition(double p) { position = p; }
  public double getDividerPosition() { return position; }
  private double position = 50;
}
