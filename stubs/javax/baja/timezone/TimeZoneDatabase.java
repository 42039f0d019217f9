// Stand-in for the host's javax.baja.timezone.TimeZoneDatabase: the zones the JDK knows.
package javax.baja.timezone;

import java.util.Arrays;
import java.util.TimeZone;

public final class TimeZoneDatabase
{
  /** The zone with that id; TimeZoneException if the id is not a known zone. */
  public static BTimeZone getTimeZone(String id)
    throws TimeZoneException
  {
    if (id == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(id)) throw new TimeZoneException("Unknown time zone: " + id);
    return BTimeZone.make(TimeZone.getTimeZone(id));
  }

  public static String[] getAllSupportedZoneIds() { return TimeZone.getAvailableIDs(); }
}
