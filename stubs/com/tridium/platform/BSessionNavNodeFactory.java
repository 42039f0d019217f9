// Stand-in for the host's com.tridium.platform.BSessionNavNodeFactory: an agent on a session type that gives that session extra nav nodes.
package com.tridium.platform;

import javax.baja.agent.AgentList;
import javax.baja.naming.BSession;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.util.Array;

public abstract class BSessionNavNodeFactory
  extends BObject
{
  /** One connected factory per factory agent registered on the session's type. */
  public static BSessionNavNodeFactory[] makeFor(BSession session)
  {
    Array r = new Array(BSessionNavNodeFactory.class);
    AgentList agents = session.getAgents(null);
    for (int i=0; i<agents.size(); ++i)
    {
      Class c = Sys.getRegistry().classOf(agents.get(i).getAgentType().getTypeSpec().toString());
      if (!BSessionNavNodeFactory.class.isAssignableFrom(c)) continue;
      try
      {
        BSessionNavNodeFactory f = (BSessionNavNodeFactory)c.newInstance();
        f.session = session;
        f.connect();
        r.add(f);
      }
      catch (InstantiationException e) { throw new IllegalStateException(e.toString()); }
      catch (IllegalAccessException e) { throw new IllegalStateException(e.toString()); }
    }
    return (BSessionNavNodeFactory[])r.trim();
  }

  /** Builds the nav nodes of the session (setNavNodes). */
  public abstract void connect();

  public BSession getNavSession() { return session; }

  public void setNavNodes(BINavNode[] nodes) { this.nodes = nodes; }

  public Array getNavNodes() { return new Array(nodes); }

  private BSession session;
  private BINavNode[] nodes = new BINavNode[0];
}
