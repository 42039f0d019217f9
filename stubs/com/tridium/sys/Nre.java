// Stand-in for the host's com.tridium.sys.Nre: the runtime's static entry points (the service manager over Sys's service list).
package com.tridium.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

public class Nre
{
  /** The host's home folder: -Dbaja.home, else the working dir. */
  public static final java.io.File bajaHome = new java.io.File(System.getProperty("baja.home", System.getProperty("user.dir")));

  public static final ServiceManager serviceManager = new ServiceManager();

  /** Stand-in for the host's service manager: looks services up by type spec; throws ServiceNotFoundException if none. */
  public static class ServiceManager
  {
    public BComponent getService(String typeSpec) { return Sys.getService(Sys.getType(typeSpec)); }
    public void register(BComponent service) { Sys.registerService(service); }
  }
}
