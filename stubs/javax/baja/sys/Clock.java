// Stand-in for the host's javax.baja.sys.Clock: a monotonic millisecond clock.
package javax.baja.sys;

public final class Clock
{
  public static long ticks() { return System.nanoTime() / 1000000L; }

  public static long millis() { return System.currentTimeMillis(); }
}
