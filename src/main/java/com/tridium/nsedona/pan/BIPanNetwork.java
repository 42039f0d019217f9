/*
 * Declares what a network component must provide: accept a graph of PAN nodes and links, and map a
 * raw signal strength to a BSignalBars level.
 */
package com.tridium.nsedona.pan;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIPanNetwork extends BInterface
{
  public void loadPanGraph(IPanGraph graph);
  
  public static final Type TYPE = Sys.loadType(BIPanNetwork.class); 
  
  /**
   * @return signal strength in bars ranging from 0-4
   */
  public BSignalBars getSignalBars(int signalStrength);
  
}
