// Stand-in for the host's com.tridium.platform.BSessionNavNode: a nav node under a platform session that opens one view on that session.
package com.tridium.platform;

import javax.baja.naming.BOrd;
import javax.baja.naming.BSession;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public class BSessionNavNode
  extends BObject
  implements BINavNode
{
  public BSessionNavNode(BSession session, Type viewType) { this.session = session; this.viewType = viewType; }

  public BSession getSession() { return session; }
  public Type getViewType() { return viewType; }

  public String getNavName() { return viewType.getTypeName(); }
  public String getNavDisplayName(Context cx) { return getNavName(); }
  public BINavNode getNavParent() { return session; }
  public boolean hasNavChildren() { return false; }
  public BINavNode getNavChild(String name) { return null; }
  public BINavNode[] getNavChildren() { return new BINavNode[0]; }
  public BOrd getNavOrd() { return BOrd.make(session.getAbsoluteOrd(), "view:" + viewType); }
  public BIcon getNavIcon() { return getIcon(); }

  private final BSession session;
  private final Type viewType;
}
