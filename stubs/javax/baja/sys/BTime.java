// Stand-in for the host's javax.baja.sys.BTime: a time of day (hour, minute, second, millisecond) with no date or zone.
package javax.baja.sys;

public final class BTime
  extends BSimple
{
  public static BTime make(int hour, int min, int sec) { return make(hour, min, sec, 0); }

  public static BTime make(int hour, int min, int sec, int millis)
  {
    if (hour < 0 || hour > 23 || min < 0 || min > 59 || sec < 0 || sec > 59 || millis < 0 || millis > 999)
      throw new IllegalArgumentException("Invalid time: " + hour + ":" + min + ":" + sec + "." + millis);
    return new BTime(((hour*60 + min)*60 + sec)*1000 + millis);
  }

  private BTime(int ms) { this.ms = ms; }

  public int getHour() { return ms / 3600000; }
  public int getMinute() { return (ms / 60000) % 60; }
  public int getSecond() { return (ms / 1000) % 60; }
  public int getMillisecond() { return ms % 1000; }

  public String encodeToString()
  {
    return String.format("%02d:%02d:%02d.%03d", new Object[] { new Integer(getHour()), new Integer(getMinute()), new Integer(getSecond()), new Integer(getMillisecond()) });
  }

  public static final BTime DEFAULT = new BTime(0);
  public static final Type TYPE = Sys.loadType(BTime.class);

  private final int ms;
}
