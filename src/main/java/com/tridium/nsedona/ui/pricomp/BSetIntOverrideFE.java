package com.tridium.nsedona.ui.pricomp;

import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSetIntOverrideFE is used to set the value of the SetIntOverride component,
 * part of the PriComp palette.
 *
 */
public class BSetIntOverrideFE
  extends BSetOverrideFE
{

  public static final Type TYPE = Sys.loadType(BSetIntOverrideFE.class);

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
  public BSetIntOverrideFE()
  {
  }

///////////////////////////////////////////////////////////
// Factory
///////////////////////////////////////////////////////////

  Type getValueType()
  {
    // Makes the value field an integer editor and decodes the packed high 32 bits as a plain int.
    return BInteger.TYPE;
  }  
  
  BObject getValueDefault()
  {
    // Used by the save step when no value field was built.
    return BInteger.make(0);
  }


}
