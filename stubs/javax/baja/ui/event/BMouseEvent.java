// Stand-in for the host's javax.baja.ui.event.BMouseEvent: a mouse event at a point.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BMouseEvent
  extends BInputEvent
{
  public BMouseEvent() { this(0, null, 0, 0, 1); }
  public BMouseEvent(int id, BWidget source, double x, double y, int clickCount) { super(id, source); this.x = x; this.y = y; }
  public double getX() { return x; }
  public double getY() { return y; }
  /**
   * This stub always returns true, whatever the event; the host's event reports the real button
   * state.
   */
  public boolean isButton1Down() { return true; }
  private final double x, y;
}
