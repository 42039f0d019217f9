// Stand-in for the host's javax.baja.agent.AgentFilter: selects agents.
package javax.baja.agent;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;

public abstract class AgentFilter
{
  public abstract boolean include(AgentInfo agent);

  /** Agents whose type is that type or a subtype of it; a type of a module not installed matches none. */
  public static AgentFilter is(final String typeSpec)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo agent)
      {
        Type t;
        try { t = Sys.getType(typeSpec); } catch (TypeNotFoundException e) { return false; }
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
