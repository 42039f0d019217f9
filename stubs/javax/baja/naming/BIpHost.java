// Stand-in for the host's javax.baja.naming.BIpHost: a host reached by IP, one instance per host name.
package javax.baja.naming;

import java.net.InetAddress;
import java.util.HashMap;

public class BIpHost
  extends BHost
{
  /** The host of that name (made on first use). */
  public static synchronized BIpHost make(String hostname)
  {
    BIpHost h = (BIpHost)byName.get(hostname);
    if (h == null) byName.put(hostname, h = new BIpHost(hostname));
    return h;
  }

  protected BIpHost(String hostname) { super(hostname); }

  public String getHostname() { return getNavName(); }

  public InetAddress getInetAddress()
    throws java.net.UnknownHostException
  {
    return InetAddress.getByName(getHostname());
  }

  public BOrd getAbsoluteOrd() { return BOrd.make("ip:" + getHostname()); }

  private static final HashMap byName = new HashMap();
}
