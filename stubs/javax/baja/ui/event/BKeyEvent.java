// Stand-in for the host's javax.baja.ui.event.BKeyEvent: a key event.
package javax.baja.ui.event;

public class BKeyEvent
  extends BInputEvent
{
  /**
   * This stub drops the key code and the source; the host's event keeps both.
   */
  public BKeyEvent(int id, int keyCode) { super(id, null); }
}
