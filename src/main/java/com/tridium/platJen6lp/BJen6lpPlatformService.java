/*
 * Abstract base for platform services that hand out BJen6lpAdapter instances. It supplies the
 * service's icon, service types and lexicon description. open, which turns an OS device name into
 * an adapter, is left to subclasses such as BDaemonJen6lpPlatformService.
 */
package com.tridium.platJen6lp;

import com.tridium.platform.BPlatformService;

import javax.baja.log.Log;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BJen6lpPlatformService
  extends BPlatformService
{
  /*-
  class BJen6lpPlatformService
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

  public static final Type TYPE = Sys.loadType(BJen6lpPlatformService.class);

  /**
   * @return The runtime Type of this component
   */
  public Type getType() { return TYPE; }
  
////////////////////////////////////////////////////////////////
// BPlatformService
////////////////////////////////////////////////////////////////
  private static final BIcon icon = BIcon.std("connections.png");

  public BIcon getIcon() { return icon; }
  
  public Type[] getServiceTypes()
  {
    return new Type[] {
      TYPE,
      TYPE
    };    
  }
  
  /**
   * Empty, so no platform service properties are loaded for this service.
   */
  public void loadPlatformServiceProperties()
  {
  }

  /**
   * Subclasses return an adapter ready for use; BDaemonJen6lpPlatformService runs init on it
   * before returning.
   */
  public abstract BJen6lpAdapter open(String adapterOsName) throws Exception;
    
////////////////////////////////////////////////////////////////
// class ivars
////////////////////////////////////////////////////////////////

  public static Log log = Log.getLog("sedona.plat.jen6lp");
  boolean licenseChecked;
  boolean licenseOk;

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  public BJen6lpPlatformService() 
  {
    // The description text comes from the module lexicon under the key
    // JennicPlatformService.description.
    setPlatformServiceDescription(getLexicon().getText("JennicPlatformService.description"));
  }
  
}
