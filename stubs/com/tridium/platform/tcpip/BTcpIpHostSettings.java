// Stand-in for the host's com.tridium.platform.tcpip.BTcpIpHostSettings: the host's TCP/IP settings; adapters holds one BTcpIpAdapterSettings per adapter.
package com.tridium.platform.tcpip;

import javax.baja.sys.BComponent;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;

public class BTcpIpHostSettings
  extends BComponent
{
  public static final Property adapters = newProperty(0, new BVector(), null);

  public BVector getAdapters() { return (BVector)get(adapters); }
}
