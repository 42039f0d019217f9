// Stand-in for the host's javax.baja.sys.BAction: the value behind a dynamic action slot.
package javax.baja.sys;

public abstract class BAction
  extends BStruct
{
  public Type getParameterType() { return null; }

  public BValue getParameterDefault() { return null; }

  public Type getReturnType() { return null; }

  public abstract BValue invoke(BComponent target, BValue arg)
    throws Exception;
}
