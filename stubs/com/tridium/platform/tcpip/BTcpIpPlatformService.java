// Stand-in for the host's com.tridium.platform.tcpip.BTcpIpPlatformService: the platform's TCP/IP service; poll() reads this machine's loopback adapters (all up adapters when -Dtcpip.adapters=all).
package com.tridium.platform.tcpip;

import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;

import com.tridium.platform.BPlatformService;

import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTcpIpPlatformService
  extends BPlatformService
{
  public static final Type TYPE = Sys.loadType(BTcpIpPlatformService.class);

  public static final Property settings = newProperty(0, new BTcpIpHostSettings(), null);

  public BTcpIpHostSettings getSettings() { return (BTcpIpHostSettings)get(settings); }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  public void loadPlatformServiceProperties() { poll(); }

  /** Refresh the adapter settings from the machine's network interfaces. */
  public void poll()
  {
    BVector adapters = new BVector();
    boolean all = "all".equals(System.getProperty("tcpip.adapters"));
    try
    {
      for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); )
      {
        NetworkInterface ni = (NetworkInterface)e.nextElement();
        if (!ni.isUp() || !(all || ni.isLoopback())) continue;
        BTcpIpAdapterSettings a = new BTcpIpAdapterSettings();
        a.setString(BTcpIpAdapterSettings.adapterId, ni.getName());
        for (Iterator i = ni.getInterfaceAddresses().iterator(); i.hasNext(); )
        {
          InterfaceAddress ia = (InterfaceAddress)i.next();
          String ip = ia.getAddress().getHostAddress();
          if (ia.getAddress() instanceof Inet6Address)
          {
            if (a.getIsIpv6Enabled()) continue;
            a.setBoolean(BTcpIpAdapterSettings.isIpv6Enabled, true);
            a.setString(BTcpIpAdapterSettings.ipv6Address, ip.indexOf('%') < 0 ? ip : ip.substring(0, ip.indexOf('%')));
          }
          else if (a.getIpAddress().length() == 0)
          {
            a.setString(BTcpIpAdapterSettings.ipAddress, ip);
            int mask = ia.getNetworkPrefixLength() == 0 ? 0 : -1 << (32 - ia.getNetworkPrefixLength());
            a.setString(BTcpIpAdapterSettings.subnetMask, (mask>>>24)+"."+((mask>>16)&0xff)+"."+((mask>>8)&0xff)+"."+(mask&0xff));
          }
        }
        if (a.getIpAddress().length() > 0) adapters.add(ni.getName(), a);
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read network adapters: " + e);
    }
    getSettings().set(BTcpIpHostSettings.adapters, adapters, null);
  }
}
