// Stand-in for the host's javax.baja.ui.pane.BEdgePane: widgets at the top, bottom, left, right and center.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public class BEdgePane
  extends BPane
{
  public BEdgePane() {}
  public void setTop(BWidget w) { put("top", w); }
  public void setBottom(BWidget w) { put("bottom", w); }
  public void setLeft(BWidget w) { put("left", w); }
  public void setRight(BWidget w) { put("right", w); }
  public void setCenter(BWidget w) { put("center", w); }
  public BWidget getLeft() { return take("left"); }
  public BWidget getRight() { return take("right"); }
  public BWidget getCenter() { return take("center"); }
}
