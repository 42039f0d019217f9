// Stand-in for the host's javax.baja.ui.pane.BFlowPane: widgets in a row that wraps.
package javax.baja.ui.pane;

import javax.baja.ui.enums.BHalign;

public class BFlowPane
  extends BPane
{
  public BFlowPane() {}
  /**
   * Alignment and gaps are ignored in this stub; the host's pane lays its widgets out with them.
   */
  public BFlowPane(BHalign align) {}
  public BFlowPane(BHalign align, double hgap, double vgap) {}
  public void setAlign(BHalign a) {}
}
