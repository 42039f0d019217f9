// Stand-in for the host's com.tridium.sys.station.Station: the running station; space is null outside a station.
package com.tridium.sys.station;

import javax.baja.space.BComponentSpace;

public final class Station
{
  public static BComponentSpace space;
}
