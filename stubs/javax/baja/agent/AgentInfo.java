// Stand-in for the host's javax.baja.agent.AgentInfo: one agent (view, editor, menu agent) on a type.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;

public interface AgentInfo
{
  public TypeInfo getAgentType();

  public String getAgentId();

  public String getDisplayName(Context cx);

  public BIcon getIcon(Context cx);
}
