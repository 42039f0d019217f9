// Stand-in for the host's javax.baja.user.BUserService: the station's users (BUser children) and its authentication agents.
package javax.baja.user;

import javax.baja.agent.AgentList;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BUserService
  extends BAbstractService
{
  public static final Type TYPE = Sys.loadType(BUserService.class);

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  /** The user of that name, or null. */
  public BUser getUser(String username)
  {
    BValue v = username == null ? null : get(username);
    return v instanceof BUser ? (BUser)v : null;
  }

  /** The registered agent of that type (its singleton INSTANCE), or null. */
  public BAuthAgent getAuthAgent(Type type)
  {
    AgentList list = getAgents(null);
    for (int i=0; i<list.size(); ++i)
    {
      if (!list.get(i).getAgentType().getType().is(type)) continue;
      try { return (BAuthAgent)type.getTypeClass().getField("INSTANCE").get(null); }
      catch (Exception e) { return null; }
    }
    return null;
  }
}
