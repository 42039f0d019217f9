// Stand-in for the host's javax.baja.naming.BSession: the base of a session nav node under a host, holding its own nav children.
package javax.baja.naming;

import java.util.ArrayList;

import javax.baja.nav.BINavNode;
import javax.baja.space.BSpace;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.util.LexiconText;

public abstract class BSession
  extends BObject
  implements BISession
{
  protected BSession(String name, LexiconText displayName) { this.name = name; this.displayName = displayName; }

  public abstract BHost getHost();
  public abstract BOrd getAbsoluteOrd();
  public abstract BOrd getOrdInHost();

  public void setLexiconText(LexiconText t) { displayName = t; }

  public String getNavName() { return name; }
  public String getNavDisplayName(Context cx) { return displayName == null ? name : displayName.getText(cx); }
  public BINavNode getNavParent() { return getHost(); }
  public boolean hasNavChildren() { return isConnected(); }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public BIcon getNavIcon() { return getIcon(); }

  public synchronized BINavNode getNavChild(String name)
  {
    for (int i=0; i<kids().size(); ++i) if (((BINavNode)kids.get(i)).getNavName().equals(name)) return (BINavNode)kids.get(i);
    return null;
  }

  public synchronized BINavNode[] getNavChildren() { return (BINavNode[])kids().toArray(new BINavNode[kids.size()]); }

  public synchronized void addNavChild(BINavNode child)
  {
    kids().add(child);
    if (child instanceof BSpace) ((BSpace)child).setNavParent(this);
  }

  public synchronized void removeNavChild(BINavNode child) { kids().remove(child); }

  public String toString() { return String.valueOf(getAbsoluteOrd()); }

  /** The list is made on first use. */
  private ArrayList kids() { if (kids == null) kids = new ArrayList(); return kids; }

  private String name;
  private LexiconText displayName;
  private ArrayList kids;
}
