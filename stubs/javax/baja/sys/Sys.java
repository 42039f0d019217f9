// Stand-in for the host's javax.baja.sys.Sys: types, the registry, services, the licence manager and the host's folders.
package javax.baja.sys;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.license.LicenseManager;
import javax.baja.registry.Registry;

public final class Sys
{
  public static synchronized Type loadType(Class cls)
  {
    Type t = (Type)types.get(cls);
    if (t == null)
    {
      String spec = getRegistry().specOf(cls);
      int colon = spec.indexOf(':');
      t = new Type(cls, spec.substring(0, colon), spec.substring(colon+1));
      types.put(cls, t);
    }
    return t;
  }

  /** The type of a "module:Name" spec; TypeNotFoundException if nothing is registered under it. */
  public static Type getType(String spec)
  {
    return loadType(getRegistry().classOf(spec));
  }

  public static Registry getRegistry() { return Registry.INSTANCE; }

  public static BModule loadModule(String name) { return getRegistry().getModule(name); }

  public static LicenseManager getLicenseManager() { return LicenseManager.INSTANCE; }

  public static File getBajaHome() { return new File(System.getProperty("baja.home", System.getProperty("user.dir"))); }

  public static File getUserHome() { return new File(System.getProperty("baja.user.home", System.getProperty("user.home"))); }

  /**
   * The id comes from the baja.hostId system property or a fixed default in this stub, not from
   * the machine the way the host works it out.
   */
  public static String getHostId() { return System.getProperty("baja.hostId", "Host-Standin"); }

  public static InetAddress getLocalHost()
  {
    try { return InetAddress.getByName("127.0.0.1"); }
    catch (Exception e) { throw new BajaRuntimeException(e); }
  }

////////////////////////////////////////////////////////////////
// Services
////////////////////////////////////////////////////////////////

  /** The first registered service of that type. */
  public static BComponent getService(Type type)
  {
    synchronized (services)
    {
      for (int i=0; i<services.size(); ++i)
        if (((BObject)services.get(i)).getType().is(type)) return (BComponent)services.get(i);
    }
    throw new ServiceNotFoundException(String.valueOf(type));
  }

  public static void registerService(BComponent service)
  {
    synchronized (services) { services.add(service); }
  }

  public static void unregisterService(BComponent service)
  {
    synchronized (services) { services.remove(service); }
  }

  private static final HashMap types = new HashMap();
  private static final ArrayList services = new ArrayList();
}
