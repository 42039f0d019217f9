// Stand-in for the host's com.tridium.util.IFoxSession: a session that can name the station (app) at its far end.
package com.tridium.util;

public interface IFoxSession
{
  public String getStationName();
}
