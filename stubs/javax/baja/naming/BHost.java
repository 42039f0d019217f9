// Stand-in for the host's javax.baja.naming.BHost: a machine in the navigation tree; its sessions are its nav children.
package javax.baja.naming;

import java.util.ArrayList;

import javax.baja.nav.BINavNode;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public abstract class BHost
  extends BObject
  implements BINavNode
{
  /** Every host made so far. */
  public static BHost[] getAllHosts() { synchronized (hosts) { return (BHost[])hosts.toArray(new BHost[hosts.size()]); } }

  protected BHost(String name) { this.name = name; synchronized (hosts) { hosts.add(this); } }

  /** A host whose nav name is its toString(). */
  protected BHost() { this(null); }

  public abstract BOrd getAbsoluteOrd();

  public String getNavName() { return name != null ? name : toString(); }
  public String getNavDisplayName(Context cx) { return getNavName(); }
  public BINavNode getNavParent() { return null; }
  public boolean hasNavChildren() { return true; }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public BIcon getNavIcon() { return getIcon(); }

  public synchronized BINavNode getNavChild(String name)
  {
    for (int i=0; i<kids.size(); ++i) if (((BINavNode)kids.get(i)).getNavName().equals(name)) return (BINavNode)kids.get(i);
    return null;
  }

  public synchronized BINavNode[] getNavChildren() { return (BINavNode[])kids.toArray(new BINavNode[kids.size()]); }

  public synchronized void addNavChild(BINavNode child)
  {
    if (getNavChild(child.getNavName()) != null) throw new IllegalArgumentException("Duplicate nav child: " + child.getNavName());
    kids.add(child);
  }

  public synchronized void removeNavChild(BINavNode child) { kids.remove(child); }

  public String toString() { return getAbsoluteOrd().toString(); }

  private static final ArrayList hosts = new ArrayList();
  private final String name;
  private final ArrayList kids = new ArrayList();
}
