// Stand-in for the host's com.tridium.platform.ui.util.BIBeamPane: a pane of a left, a center and a right widget (the center between the two sides).
package com.tridium.platform.ui.util;

import javax.baja.ui.BWidget;

public class BIBeamPane
  extends BWidget
{
  public BIBeamPane() {}

  public void setLeft(BWidget w) { left = set(left, w); }
  public void setCenter(BWidget w) { center = set(center, w); }
  public void setRight(BWidget w) { right = set(right, w); }

  public BWidget getLeft() { return left; }
  public BWidget getCenter() { return center; }
  public BWidget getRight() { return right; }

  /** Children are kept in the order left, center, right. */
  private BWidget set(BWidget old, BWidget w)
  {
    if (old != null) removeWidget(old);
    BWidget l = old == left ? w : left, c = old == center ? w : center, r = old == right ? w : right;
    removeAllWidgets();
    addWidget(l); addWidget(c); addWidget(r);
    return w;
  }

  private BWidget left, center, right;
}
