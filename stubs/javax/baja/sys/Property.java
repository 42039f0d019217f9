// Stand-in for the host's javax.baja.sys.Property: a slot that holds a value.
package javax.baja.sys;

public interface Property
  extends Slot
{
  public Type getType();
  public BValue getDefaultValue();
}
