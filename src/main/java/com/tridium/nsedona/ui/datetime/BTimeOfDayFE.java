/*
 * Edits a time of day that is stored as an integer count of minutes since midnight, using the
 * inherited time editor. Loading splits the integer into hours and minutes and passes facets that
 * hide seconds and the time zone and fix the zone to UTC. Saving rebuilds the integer from the
 * edited hour and minute, so any seconds are dropped.
 */
package com.tridium.nsedona.ui.datetime;

import com.tridium.workbench.fieldeditors.BTimeFE;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

public class BTimeOfDayFE extends BTimeFE
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////


  public Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BTimeOfDayFE.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * Construct a TimeOfDayFE.
   */
  public BTimeOfDayFE()
  {
  }

  protected void doLoadValue(BObject v, Context cx)
  {
    // Hide timezone and seconds; value is minutes since midnight in UTC
    BFacets f = 
      BFacets.make(
        BFacets.make(
          BFacets.make("showSeconds", false), "showTimeZone", BBoolean.FALSE), "TimeZone", BTimeZone.UTC);
    // Wrapping the caller's context keeps its other settings, with these facets added on top.
    Context cxx = new BasicContext(cx, BFacets.make(f));
    
    int tod = ((BInteger)v).getInt();
    // Integer division and remainder split the minutes, so 615 loads as 10:15:00.
    super.doLoadValue(BTime.make(tod / 60, tod % 60, 0), cxx);
  }

  protected BObject doSaveValue(BObject old, Context cx)
  {
    BTime time = (BTime)super.doSaveValue(old, cx);
    // The reverse of loading: 10:15 saves as 10 * 60 + 15 = 615.
    int tod = time.getHour() * 60 + time.getMinute();
    return BInteger.make(tod);
  }
}
