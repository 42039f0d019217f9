// Stand-in for the host's javax.baja.ui.event.BFocusEvent: focus gained or lost.
package javax.baja.ui.event;

public class BFocusEvent
  extends BWidgetEvent
{
}
