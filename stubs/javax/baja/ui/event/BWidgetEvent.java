// Stand-in for the host's javax.baja.ui.event.BWidgetEvent: an event with an id.
package javax.baja.ui.event;

import javax.baja.sys.BStruct;
import javax.baja.ui.BWidget;

public class BWidgetEvent
  extends BStruct
{
  public BWidgetEvent() { this(0, null); }
  public BWidgetEvent(int id, BWidget source) { this.id = id; }
  public int getId() { return id; }
  private final int id;
}
