package com.tridium.nsedona.sox;

import com.tridium.nsedona.env.SedonaEnv;

import javax.baja.naming.BOrd;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  Implement BISoxPlatform to make an object that knows how to open a PlatformSession.
 *
 */
public interface BISoxPlatform
  extends BInterface
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(BISoxPlatform.class);

  /**
   * Get the Sedona environment of this platform.
   */
  public SedonaEnv getSedonaEnv();

  //////////////////////////////////////////////////////////////
  // BISoxPlatform
  ////////////////////////////////////////////////////////////////
  
  /**
   * Given the specified username and password, establish a PlatformSession
   * on which the specified user/password is authenticated and good to go 
   * for subsequent requests.
   */
  public abstract PlatformSession openPlatformSession(BUsernameAndPassword up) 
    throws Exception;
  
  /**
   * Notification that the app at the given ord was updated.
   */
  public void appUpdated(BOrd uri);
}
