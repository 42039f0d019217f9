// Stand-in for the host's javax.baja.sys.Action: a slot that can be invoked.
package javax.baja.sys;

public interface Action
  extends Slot
{
  public Type getParameterType();
  public BValue getParameterDefault();
  public Type getReturnType();
}
