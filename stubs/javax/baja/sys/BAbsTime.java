// Stand-in for the host's javax.baja.sys.BAbsTime: a point in time in milliseconds since the epoch.
package javax.baja.sys;

public final class BAbsTime
  extends BSimple
{
  public static BAbsTime make(long ms) { return new BAbsTime(ms); }

  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  public static BAbsTime make(long ms, javax.baja.timezone.BTimeZone tz) { BAbsTime t = new BAbsTime(ms); t.tz = tz; return t; }

  /** The time of that date and time of day (month 0-based through BMonth) in that zone. */
  public static BAbsTime make(int year, BMonth month, int day, int hour, int min, int sec, int millis, javax.baja.timezone.BTimeZone tz)
  {
    java.util.Calendar c = java.util.Calendar.getInstance(tz.getJavaTimeZone());
    c.clear();
    c.set(year, month.getOrdinal(), day, hour, min, sec);
    c.set(java.util.Calendar.MILLISECOND, millis);
    return make(c.getTimeInMillis(), tz);
  }

  private BAbsTime(long ms) { this.ms = ms; }

  /** The zone this time is shown in; the local zone unless one was given. */
  public javax.baja.timezone.BTimeZone getTimeZone() { return tz != null ? tz : javax.baja.timezone.BTimeZone.getLocal(); }

  /** The zone's offset from UTC at this time, in milliseconds (daylight saving included). */
  public int getTimeZoneOffset() { return getTimeZone().getJavaTimeZone().getOffset(ms); }

  private int field(int f) { java.util.Calendar c = java.util.Calendar.getInstance(getTimeZone().getJavaTimeZone()); c.setTimeInMillis(ms); return c.get(f); }
  public int getHour() { return field(java.util.Calendar.HOUR_OF_DAY); }
  public int getMinute() { return field(java.util.Calendar.MINUTE); }
  public int getSecond() { return field(java.util.Calendar.SECOND); }

  public long getMillis() { return ms; }

  /**
   * This stub drops the time zone from the sum, so the result shows in the local zone; the host's
   * BAbsTime keeps the zone.
   */
  public BAbsTime add(BRelTime t) { return make(ms + t.getMillis()); }

  public BAbsTime subtract(BRelTime t) { return make(ms - t.getMillis()); }

  /** The local time of day, HH:mm, with seconds when the facet showSeconds is true and milliseconds when showMilliseconds is. */
  public String toTimeString(BFacets f)
  {
    String p = "HH:mm" + (f != null && f.getb("showSeconds", false) ? ":ss" : "") + (f != null && f.getb("showMilliseconds", false) ? ".SSS" : "");
    java.text.SimpleDateFormat sf = new java.text.SimpleDateFormat(p);
    sf.setTimeZone(getTimeZone().getJavaTimeZone());
    return sf.format(new java.util.Date(ms));
  }

  public String encodeToString()
  {
    java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
    return f.format(new java.util.Date(ms));
  }

  public static final BAbsTime DEFAULT = new BAbsTime(0);
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  private final long ms;
  private javax.baja.timezone.BTimeZone tz;
}
