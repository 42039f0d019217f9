// Stand-in for the host's com.tridium.platform.tcpip.BTcpIpAdapterSettings: the TCP/IP settings of one network adapter.
package com.tridium.platform.tcpip;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BTcpIpAdapterSettings
  extends BComponent
{
  public static final Property adapterId = newProperty(0, "", null);
  public static final Property isAdapterEnabled = newProperty(0, true, null);
  public static final Property ipAddress = newProperty(0, "", null);
  public static final Property subnetMask = newProperty(0, "", null);
  public static final Property isIpv6Enabled = newProperty(0, false, null);
  public static final Property ipv6Address = newProperty(0, "", null);

  public String getAdapterId() { return getString(adapterId); }
  public boolean getIsAdapterEnabled() { return getBoolean(isAdapterEnabled); }
  public String getIpAddress() { return getString(ipAddress); }
  public String getSubnetMask() { return getString(subnetMask); }
  public boolean getIsIpv6Enabled() { return getBoolean(isIpv6Enabled); }
  public String getIpv6Address() { return getString(ipv6Address); }
}
