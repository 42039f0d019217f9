// Stand-in for the host's javax.baja.sys.BRelTime: a duration in milliseconds.
package javax.baja.sys;

public final class BRelTime
  extends BSimple
{
  public static BRelTime make(long ms) { return new BRelTime(ms); }
  public static BRelTime makeMinutes(int m) { return make(m * 60000L); }

  private BRelTime(long ms) { this.ms = ms; }

  public long getMillis() { return ms; }
  public int getMinutes() { return (int)(ms / 60000L); }

  public String encodeToString() { return String.valueOf(ms); }

  public BObject decodeFromString(String s) { return make(Long.parseLong(s)); }

  public String toString(Context cx) { return toString(ms); }

  /** Hours, minutes, seconds and milliseconds, e.g. "1h 2m 3.004s". */
  public static String toString(long ms)
  {
    StringBuffer s = new StringBuffer();
    if (ms < 0) { s.append('-'); ms = -ms; }
    long h = ms / 3600000L, m = (ms / 60000L) % 60, sec = (ms / 1000L) % 60, milli = ms % 1000;
    if (h > 0) s.append(h).append("h ");
    if (h > 0 || m > 0) s.append(m).append("m ");
    s.append(sec);
    if (milli > 0) s.append('.').append(Long.toString(1000 + milli).substring(1));
    return s.append('s').toString();
  }

  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final Type TYPE = Sys.loadType(BRelTime.class);

  private final long ms;
}
