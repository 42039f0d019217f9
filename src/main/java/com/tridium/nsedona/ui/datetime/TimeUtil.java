package com.tridium.nsedona.ui.datetime;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.timezone.BTimeZone;

/**
 * TimeUtil is used for time conversions.
 */
public class TimeUtil
{
  /**
   * Baja time for year 2000, UTC time zone.
   */
  public static final BAbsTime epoch = 
    BAbsTime.make(2000, BMonth.january, 1, 0, 0, 0, 0, BTimeZone.UTC);

  /**
   * Baja milliseconds for year 2000, UTC time zone.
   */
  public static final long epochMillis = 
    epoch.getMillis();
}
