// Stand-in for the host's com.tridium.sys.registry.NAgentInfo: an agent known by its type.
package com.tridium.sys.registry;

import javax.baja.agent.AgentInfo;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;

public class NAgentInfo
  implements AgentInfo
{
  public NAgentInfo(NTypeInfo type) { this.type = type; }

  public TypeInfo getAgentType() { return type; }

  public String getAgentId() { return type.toString(); }

  public String getDisplayName(Context cx) { return type.getTypeName(); }

  public BIcon getIcon(Context cx) { return BIcon.std("object.png"); }

  public String toString() { return getAgentId(); }

  private final NTypeInfo type;
}
