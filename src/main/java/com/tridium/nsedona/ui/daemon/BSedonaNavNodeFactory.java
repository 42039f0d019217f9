/*
 * Supplies nav nodes for a daemon session: connect adds one node that opens the Sedona environment
 * manager, but only when the session does not use the local Niagara environment; otherwise the
 * node list is empty.
 */
package com.tridium.nsedona.ui.daemon;

import com.tridium.platform.BSessionNavNode;
import com.tridium.platform.BSessionNavNodeFactory;
import com.tridium.platform.daemon.BDaemonSession;

import javax.baja.agent.BIAgent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * BSedonaNavNodeFactory creates a top-level node for
 * the Sedona file manager.
 */
public class BSedonaNavNodeFactory extends BSessionNavNodeFactory
  implements BIAgent
{
/*-
 class BSedonaNavNodeFactory
   extends BSessionNavNodeFactory
   implements BIAgent
 {
 }
 -*/

  public static final Type TYPE = Sys.loadType(BSedonaNavNodeFactory.class);
  public Type getType() { return TYPE; }

  public void connect()
  {
    // The nav session must be a BDaemonSession, or this cast throws ClassCastException.
    BDaemonSession s = (BDaemonSession)getNavSession();
    Array list = new Array(BSessionNavNode.class);
    if (!s.usesLocalNiagaraEnvironment())
    {
      list.add(new BSessionNavNode(s, BSedonaEnvManager.TYPE));
    }
    // The Array was created with BSessionNavNode as its component type, so the trimmed array can
    // be cast to BSessionNavNode[].
    setNavNodes((BSessionNavNode[])list.trim());    
  }
}
