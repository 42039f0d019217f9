// Stand-in for the host's com.tridium.util.backport.concurrent.TimeUnit: a unit of time, mapped onto the JDK's TimeUnit.
package com.tridium.util.backport.concurrent;

public final class TimeUnit
{
  /**
   * Only milliseconds and seconds exist here; the JDK TimeUnit also has units from nanoseconds to
   * days.
   */
  public static final TimeUnit MILLISECONDS = new TimeUnit(java.util.concurrent.TimeUnit.MILLISECONDS);
  public static final TimeUnit SECONDS = new TimeUnit(java.util.concurrent.TimeUnit.SECONDS);

  private TimeUnit(java.util.concurrent.TimeUnit unit) { this.unit = unit; }

  public java.util.concurrent.TimeUnit toJdk() { return unit; }

  private final java.util.concurrent.TimeUnit unit;
}
