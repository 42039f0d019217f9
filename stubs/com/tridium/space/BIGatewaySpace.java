// Stand-in for the host's com.tridium.space.BIGatewaySpace: a space that stands for a gateway component.
package com.tridium.space;

import javax.baja.sys.BComponent;
import javax.baja.sys.BInterface;

public interface BIGatewaySpace
  extends BInterface
{
  public BComponent getGateway();
}
