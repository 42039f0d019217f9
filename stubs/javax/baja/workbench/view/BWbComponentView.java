// Stand-in for the host's javax.baja.workbench.view.BWbComponentView: a view on a component that subscribes it while loaded and gets its component events.
package javax.baja.workbench.view;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;

public abstract class BWbComponentView
  extends BWbView
{
  /** The loaded component is registered (auto) before doLoadValue runs, whether or not a subclass calls super.doLoadValue; events are handed on once the load is done. */
  public void loadValue(BObject value, Context cx)
  {
    loaded = false;
    if (autoRegisterForComponentEvents && value instanceof BComponent) registerForComponentEvents((BComponent)value, 1);
    super.loadValue(value, cx);
    loaded = true;
  }

  /** Subscribes the component to that depth; its events are handed to handleComponentEvent. */
  public void registerForComponentEvents(BComponent c, int depth)
  {
    c.lease(depth);
    subscriber.subscribe(c, depth);
  }

  public void registerForComponentEvents(BComponent c) { registerForComponentEvents(c, 1); }

  public void handleComponentEvent(BComponentEvent event) {}

  protected boolean autoRegisterForComponentEvents = true;
  private final Subscriber subscriber = new Subscriber() { public void event(BComponentEvent e) { if (loaded) handleComponentEvent(e); } };
  private volatile boolean loaded;
}
