/*
 * Describes one Sedona action slot to Niagara. The Slot constructor converts the slot's Sedona
 * type into a Niagara type spec and default value through ValueUtil. The BAction overrides read
 * those two hidden, read-only properties back. A parameterless action keeps paramType at
 * BTypeSpec.NULL, so getParameterType and getParameterDefault return null.
 */
package javax.baja.sedona.sys;

import com.tridium.nsedona.util.ValueUtil;

import javax.baja.sys.BAction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

import sedona.Slot;

/**
 * BSedonaAction models the meta-data for an action
 * slot on a {@link BSedonaComponent BSedonaComponent}.
 */
public class BSedonaAction
  extends BAction
{
  /**
   * Type or param, or NULL if action has no params.
   */
  public static final Property paramType = newProperty(Flags.READONLY|Flags.HIDDEN, BTypeSpec.NULL, null);
  public BTypeSpec getParamType() { return (BTypeSpec)get(paramType); }
  public void setParamType(BTypeSpec v) { set(paramType, v, null); }

  /**
   * Default value of param, null if no param.
   */
  public static final Property paramDefault = newProperty(Flags.READONLY|Flags.HIDDEN, BTypeSpec.NULL, null);
  public BSimple getParamDefault() { return (BSimple)get(paramDefault); }
  public void setParamDefault(BSimple v) { set(paramDefault, v, null); }

////////////////////////////////////////////////////////////////
// BAction
////////////////////////////////////////////////////////////////

  public Type getParameterType()
  {
    // The NULL spec marks no parameter; any other spec is resolved to a loaded Type.
    return getParamType() == BTypeSpec.NULL ? null : getParamType().getResolvedType();
  }

  public BValue getParameterDefault()
  {
    // The stored default is reported only when a parameter type is set.
    return getParamType() == BTypeSpec.NULL ? null : getParamDefault();
  }

  public Type getReturnType()
  {
    // Always null, so every action is described as returning nothing.
    return null;
  }

  public BValue invoke(BComponent targetComponent, BValue arg)
    throws Exception
  {
    return null;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaAction.class);
  
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BSedonaAction()
  {
  }

  public BSedonaAction(Slot s)
  {
    // A void slot gives a null type and both properties keep their defaults. An int slot gets
    // BInteger's spec with BInteger.DEFAULT as default, and an int slot with a range facet gets a
    // dynamic enum instead.
    Type type = ValueUtil.toNiagaraType(s.type, s.facets);
    if (type != null)
    {
      setParamType(type.getTypeSpec());
      setParamDefault(ValueUtil.toNiagara(s.type, s.facets));
    }
  }

}
