// Stand-in for the host's javax.baja.sys.Subscriber: is handed the events of the components it subscribed.
package javax.baja.sys;

public abstract class Subscriber
{
  /** Subscribes the component and its descendants to that depth (0: the component alone). */
  public void subscribe(BComponent c, int depth)
  {
    if (!c.subscribers.contains(this)) c.subscribers.add(this);
    BComponent[] kids = depth > 0 ? c.getChildComponents() : new BComponent[0];
    for (int i=0; i<kids.length; ++i) subscribe(kids[i], depth-1);
  }

  public abstract void event(BComponentEvent event);
}
