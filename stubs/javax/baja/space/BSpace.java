// Stand-in for the host's javax.baja.space.BSpace: a named tree of objects, itself a navigation node.
package javax.baja.space;

import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.util.LexiconText;

public abstract class BSpace
  extends BObject
  implements BINavNode
{
  protected BSpace(String name, LexiconText displayName) { this.name = name; this.displayName = displayName; }

  public String getNavName() { return name; }
  public String getNavDisplayName(Context cx) { return displayName == null ? name : displayName.getText(cx); }
  public void setLexiconText(LexiconText t) { displayName = t; }
  public BINavNode getNavParent() { return navParent; }
  public void setNavParent(BINavNode p) { navParent = p; }
  public boolean hasNavChildren() { return true; }
  public BINavNode getNavChild(String name) { return null; }
  public BINavNode[] getNavChildren() { return new BINavNode[0]; }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public BIcon getNavIcon() { return getIcon(); }

  /** The session this space lives in: the first nav ancestor that is a session, else null. */
  public javax.baja.naming.BISession getSession()
  {
    for (BINavNode n = getNavParent(); n != null; n = n.getNavParent()) if (n instanceof javax.baja.naming.BISession) return (javax.baja.naming.BISession)n;
    return null;
  }

  public BOrd getOrdInSession() { return BOrd.NULL; }
  public BOrd getAbsoluteOrd() { return getOrdInSession(); }

  private final String name;
  private LexiconText displayName;
  private BINavNode navParent;
}
