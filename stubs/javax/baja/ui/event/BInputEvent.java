// Stand-in for the host's javax.baja.ui.event.BInputEvent: a user input event on a widget.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BInputEvent
  extends BWidgetEvent
{
  public BInputEvent(int id, BWidget source) { super(id, source); }
}
