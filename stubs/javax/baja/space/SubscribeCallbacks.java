// Stand-in for the host's javax.baja.space.SubscribeCallbacks: how a space subscribes its components.
package javax.baja.space;

import javax.baja.sys.BComponent;

public class SubscribeCallbacks
{
  public void subscribe(BComponent[] comps, int depth) {}

  public void unsubscribe(BComponent[] comps) {}
}
