// Stand-in for the host's javax.baja.timezone.BTimeZone: a time zone by id, backed by the JDK's zone data.
package javax.baja.timezone;

import java.util.TimeZone;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTimeZone
  extends BSimple
{
  public static BTimeZone make(TimeZone tz) { return new BTimeZone(tz); }

  public static BTimeZone getLocal() { return make(TimeZone.getDefault()); }

  private BTimeZone(TimeZone tz) { this.tz = tz; }

  public String getId() { return tz.getID(); }

  public TimeZone getJavaTimeZone() { return tz; }

  public String encodeToString() { return getId(); }

  public static final BTimeZone UTC = make(TimeZone.getTimeZone("UTC"));
  public static final Type TYPE = Sys.loadType(BTimeZone.class);

  private final TimeZone tz;
}
