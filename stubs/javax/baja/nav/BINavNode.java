// Stand-in for the host's javax.baja.nav.BINavNode: a node of the navigation tree.
package javax.baja.nav;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInterface;
import javax.baja.sys.Context;

public interface BINavNode
  extends BInterface
{
  public String getNavName();
  public String getNavDisplayName(Context cx);
  public BINavNode getNavParent();
  public boolean hasNavChildren();
  public BINavNode getNavChild(String name);
  public BINavNode[] getNavChildren();
  public BOrd getNavOrd();
  public BIcon getNavIcon();
}
