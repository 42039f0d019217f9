// Stand-in for the device framework's sedona.util.Abstime: a point in time in Java millis.
package sedona.util;

public final class Abstime
{
  public Abstime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public String toString() { return java.time.Instant.ofEpochMilli(millis).toString(); }

  /** Parse the ISO-8601 form written by toString. */
  public static Abstime parse(String s) { return new Abstime(java.time.Instant.parse(s).toEpochMilli()); }

  private final long millis;
}
