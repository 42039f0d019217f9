// Stand-in for the host's javax.baja.space.BComponentSpace: a space with a root component; its load, subscribe and trap callbacks let a space fill and edit its components.
package javax.baja.space;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nav.NavEvent;
import javax.baja.sync.Transaction;
import javax.baja.sync.TrapToSyncBuffer;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.util.LexiconText;

public class BComponentSpace
  extends BSpace
{
  public BComponentSpace(String name, LexiconText displayName, BOrd ordInSession)
  {
    super(name, displayName);
    this.ordInSession = ordInSession;
  }

  public BComponent getRootComponent() { return root; }

  public void setRootComponent(BComponent root)
  {
    if (this.root != null) this.root.setRootOf(null);
    this.root = root;
    if (root != null) { root.setRootOf(this); mount(root); }
  }

  public TrapToSyncBuffer getTrapCallbacks() { return trap; }
  public void setTrapCallbacks(TrapToSyncBuffer t) { trap = t; }
  public LoadCallbacks getLoadCallbacks() { return load; }
  public void setLoadCallbacks(LoadCallbacks l) { load = l; }
  public SubscribeCallbacks getSubscribeCallbacks() { return subscribe; }
  public void setSubscribeCallbacks(SubscribeCallbacks s) { subscribe = s; }

  /** A component of this space (among the loaded ones) by handle. */
  public BComponent findByHandle(Object handle) { return root == null ? null : find(root, String.valueOf(handle)); }

  private BComponent find(BComponent c, String handle)
  {
    if (handle.equals(String.valueOf(c.getHandle()))) return c;
    BComponent[] kids = c.getChildComponents();
    for (int i=0; i<kids.length; ++i)
    {
      BComponent r = find(kids[i], handle);
      if (r != null) return r;
    }
    return null;
  }

  /** The root and every loaded component under it, parents first. */
  public BComponent[] getAllComponents()
  {
    java.util.ArrayList r = new java.util.ArrayList();
    if (root != null) r.add(root);
    for (int i=0; i<r.size(); ++i) r.addAll(java.util.Arrays.asList(((BComponent)r.get(i)).getChildComponents()));
    return (BComponent[])r.toArray(new BComponent[r.size()]);
  }

  public SlotPath handleToSlotPath(Object handle)
  {
    BComponent c = findByHandle(handle);
    return c == null ? null : c.getSlotPath();
  }

  /** Called by the host when a component joins this space. */
  public void mount(BComponent c) {}

  /** Called by the host when a component leaves this space. */
  public void unmount(BComponent c) {}

  /** Called by the host after each change to a component of this space. */
  public void modified(BComponent c, Context cx) {}

  /** Called by the host when a component is leased. */
  public void subscribe(BComponent c, int depth)
  {
    if (subscribe != null) subscribe.subscribe(new BComponent[] { c }, depth);
  }

  public void sync()
    throws Exception
  {
  }

  public long getDefaultLeaseTime() { return 60000L; }

  public Transaction newTransaction(Context cx) { return new Transaction(this, cx); }

  /**
   * This stub only keeps the last event; the host's space hands it on to its nav listeners.
   */
  public void fireNavEvent(NavEvent e) { lastNavEvent = e; }

  public BOrd getOrdInSession() { return ordInSession; }

  public NavEvent lastNavEvent;
  private final BOrd ordInSession;
  private BComponent root;
  private TrapToSyncBuffer trap;
  private LoadCallbacks load;
  private SubscribeCallbacks subscribe;
}
