/*
 * Defines a fixed enumeration of signal levels from zero to four bars, with each level created
 * once as a static constant holding its ordinal. Both make factories look up one of these shared
 * instances through the range of zeroBars instead of creating new ones. DEFAULT points at the zero
 * level.
 */
package com.tridium.nsedona.pan;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSignalBars
  extends BFrozenEnum
{   

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  
  public static final int ZERO_BARS = 0;
  public static final int ONE_BAR = 1;
  public static final int TWO_BARS = 2;
  public static final int THREE_BARS = 3;
  public static final int FOUR_BARS = 4;

  /**
   * Factory method with ordinal value.
   * @see com.tridium.nsedona.pan.BSignalBars#DEFAULT
   */
  public static final BSignalBars make(int ordinal)
  {
    // Looks the ordinal up in the range shared by all five constants, so make(3) hands back the
    // same threeBars instance on every call.
    return (BSignalBars)zeroBars.getRange().get(ordinal, false);
  }

  /**
   * Factory method with String tag value.
   * @see com.tridium.nsedona.pan.BSignalBars#DEFAULT
   */
  public static final BSignalBars make(String tag)
  {
    // Looks the tag up in that same range, so the result is again one of the five shared
    // instances.
    return (BSignalBars)zeroBars.getRange().get(tag);
  }

  // Range of Choices
  public static final BSignalBars zeroBars = new BSignalBars(ZERO_BARS);
  public static final BSignalBars oneBar = new BSignalBars(ONE_BAR);
  public static final BSignalBars twoBars = new BSignalBars(TWO_BARS);
  public static final BSignalBars threeBars = new BSignalBars(THREE_BARS);
  public static final BSignalBars fourBars = new BSignalBars(FOUR_BARS);
                                                            
  /**
   * The constructor is private so that no levels can exist beyond the five constants declared
   * here.
   */
  private BSignalBars(int ordinal) { super(ordinal); }
  
  public static final Type TYPE = Sys.loadType(BSignalBars.class);
  public final Type getType() { return TYPE; }
  
  /**
   * This must stay below zeroBars, because static fields initialise in declaration order and an
   * earlier placement would leave DEFAULT null.
   */
  public static final BSignalBars DEFAULT = zeroBars;

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


}
