package com.tridium.nsedona.ui.pricomp;

import javax.baja.sys.BFloat;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSetFloatOverrideFE is used to set the value of the SetFloatOverride component,
 * part of the PriComp palette.
 *
 */
public class BSetFloatOverrideFE
  extends BSetOverrideFE
{

  public static final Type TYPE = Sys.loadType(BSetFloatOverrideFE.class);

  public Type getType()
  {
    return TYPE;
  }

///////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BSetFloatOverrideFE()
  {
  }

///////////////////////////////////////////////////////////
// Factory
///////////////////////////////////////////////////////////

  Type getValueType()
  {
    // Makes the value field a float editor and decodes the packed high 32 bits as float bits.
    return BFloat.TYPE;
  }  
  
  BObject getValueDefault()
  {
    // Used by the save step when no value field was built.
    return BFloat.make(0.0f);
  }


}
