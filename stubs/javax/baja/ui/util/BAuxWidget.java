// Stand-in for the host's javax.baja.ui.util.BAuxWidget: a widget whose size and painting come from a support object.
package javax.baja.ui.util;

import javax.baja.gx.BSize;
import javax.baja.gx.Graphics;
import javax.baja.ui.BWidget;

public class BAuxWidget
  extends BWidget
{
  public abstract static class Support
  {
    public abstract BSize getPreferredSize();
    public abstract void paint(Graphics g, double w, double h);
  }
  public BAuxWidget(Support support) { this.support = support; }
  public void computePreferredSize() { BSize s = support.getPreferredSize(); setPreferredSize(s.width, s.height); }
  public void paint(Graphics g) { support.paint(g, getWidth(), getHeight()); }
  private final Support support;
}
