// Stand-in for the host's javax.baja.sys.BInterface: the base of every interface type.
package javax.baja.sys;

public interface BInterface
{
  public BObject asObject();

  public Type getType();
}
