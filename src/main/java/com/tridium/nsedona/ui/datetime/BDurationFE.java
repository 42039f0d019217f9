/*
 * Lets a user edit an integer count of minutes with the inherited relative-time editor. Loading
 * turns the integer into a minute-based relative time and adds min and max limits from the
 * context's facets, defaulting to 0 and 1440 minutes (24 hours), with seconds hidden. Saving takes
 * the edited relative time back and returns its minutes as a BInteger.
 */
package com.tridium.nsedona.ui.datetime;

import com.tridium.workbench.fieldeditors.BRelTimeFE;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDurationFE extends BRelTimeFE
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////


  public Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BDurationFE.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * Construct a DurationFE.
   */
  public BDurationFE()
  {
  }

  protected void doLoadValue(BObject v, Context cx)
  {
    // Add limit facets (0 min to 24h max) if not (partially) set
    BFacets f = cx == null ? BFacets.DEFAULT : cx.getFacets();
    
    final int min = f.geti("min", 0);
    final int max = f.geti("max", 1440);
    // The integer limits are replaced by relative times so the parent editor gets time-typed
    // bounds; with no facets set, max becomes makeMinutes(1440).
    BFacets ff = BFacets.make(f, "min", BRelTime.makeMinutes(min));
    ff = BFacets.make(ff, "max", BRelTime.makeMinutes(max));
    // Hide the seconds field
    ff = BFacets.make(ff, "showSeconds", BBoolean.FALSE);
    Context cxx = new BasicContext(cx, ff);
    
    // The value must be a BInteger; any other type throws ClassCastException here.
    super.doLoadValue(BRelTime.makeMinutes(((BInteger)v).getInt()), cxx);
  }

  protected BObject doSaveValue(BObject old, Context cx) throws Exception
  {
    BRelTime rt = (BRelTime)super.doSaveValue(old, cx);
    return BInteger.make(rt.getMinutes());
  }
}
