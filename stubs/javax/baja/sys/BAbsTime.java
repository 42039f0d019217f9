// Stand-in for the host's javax.baja.sys.BAbsTime: a point in time in milliseconds since the epoch.
package javax.baja.sys;

public final class BAbsTime
  extends BSimple
{
  public static BAbsTime make(long ms) { return new BAbsTime(ms); }

  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  private BAbsTime(long ms) { this.ms = ms; }

  public long getMillis() { return ms; }

  public BAbsTime add(BRelTime t) { return make(ms + t.getMillis()); }

  public BAbsTime subtract(BRelTime t) { return make(ms - t.getMillis()); }

  /** The local time of day, HH:mm, with seconds when the facet showSeconds is true and milliseconds when showMilliseconds is. */
  public String toTimeString(BFacets f)
  {
    String p = "HH:mm" + (f != null && f.getb("showSeconds", false) ? ":ss" : "") + (f != null && f.getb("showMilliseconds", false) ? ".SSS" : "");
    return new java.text.SimpleDateFormat(p).format(new java.util.Date(ms));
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
}
