// Stand-in for the host's javax.baja.agent.AgentFilter: selects agents.
package javax.baja.agent;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class AgentFilter
{
  public abstract boolean include(AgentInfo agent);

  /** Agents whose type is that type or a subtype of it. */
  public static AgentFilter is(final String typeSpec)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo agent)
      {
        Type t = Sys.getType(typeSpec);
        return agent.getAgentType().is(t);
      }
    };
  }

  public static AgentFilter is(final Type type)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo agent) { return agent.getAgentType().is(type); }
    };
  }
}
