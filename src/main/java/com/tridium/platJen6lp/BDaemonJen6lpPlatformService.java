/*
 * Platform service for the device-file adapter. It reports itself valid only on QNX and declines
 * use for IP. Its open builds a BDaemonJen6lpAdapter for the given device name and runs init
 * before returning it. Start and stop only call the base class.
 */
package com.tridium.platJen6lp;

import com.tridium.platform.BOperatingSystemEnum;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDaemonJen6lpPlatformService
  extends BJen6lpPlatformService
{
  /*-
  class BDaemonJen6lpPlatformService
  {
    properties
    {
    }
  }
  -*/

  /* Generated code - Do not modify below this line */

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BDaemonJen6lpPlatformService.class);

  /**
   * @return The runtime Type of this component
   */
  public Type getType() { return TYPE; }
////////////////////////////////////////////////////////////////
// BPlatformService
////////////////////////////////////////////////////////////////
  public void serviceStarted() throws Exception
  {
    super.serviceStarted();
  }
  
  public void serviceStopped() throws Exception
  {
    super.serviceStopped();
  }

////////////////////////////////////////////////////////////////
// Jen6lp specific
////////////////////////////////////////////////////////////////
  public boolean isValidPlatform()
  {
    return BOperatingSystemEnum.isOS(BOperatingSystemEnum.qnx);
  }
  
  public boolean useForIP()
  {
    return false;
  }
  
  public BJen6lpAdapter open(String adapterOsName) throws Exception
  {
    BDaemonJen6lpAdapter adapter = new BDaemonJen6lpAdapter(adapterOsName);
    // Exceptions from init propagate, so the caller never receives an adapter whose devices failed
    // to open.
    adapter.init();
    return adapter;
  }

}
