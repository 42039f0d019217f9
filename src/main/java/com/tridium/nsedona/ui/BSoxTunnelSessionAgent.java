/*
 * Singleton session agent that adds nothing to its parent; the private constructor leaves INSTANCE
 * as the only instance.
 */
package com.tridium.nsedona.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSoxTunnelSessionAgent
  extends BSoxSessionAgent
{
  private BSoxTunnelSessionAgent() { }

  public static final BSoxTunnelSessionAgent INSTANCE = 
    new BSoxTunnelSessionAgent();

  public static final Type TYPE = Sys.loadType(BSoxTunnelSessionAgent.class);
  public Type getType() { return TYPE; }
}
