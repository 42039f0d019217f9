// Stand-in for the host's javax.baja.timezone.TimeZoneException: an unknown or unusable time zone.
package javax.baja.timezone;

public class TimeZoneException
  extends Exception
{
  public TimeZoneException(String msg) { super(msg); }
}
