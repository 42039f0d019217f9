// Stand-in for the host's javax.baja.ui.pane.BSplitPane: two widgets side by side (or one above the other) with a divider.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

public class BSplitPane
  extends BPane
{
  public BSplitPane() {}
  public BSplitPane(BWidget w1, BWidget w2) { setWidget1(w1); setWidget2(w2); }
  public BSplitPane(BOrientation o, double position) {}
  public BSplitPane(BOrientation o, BWidget w1, BWidget w2) { setWidget1(w1); setWidget2(w2); }
  public void setWidget1(BWidget w) { put("widget1", w); }
  public void setWidget2(BWidget w) { put("widget2", w); }
  public void setDividerPosition(double p) {}
}
