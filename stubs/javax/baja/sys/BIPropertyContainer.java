// Stand-in for the host's javax.baja.sys.BIPropertyContainer: an object that holds properties.
package javax.baja.sys;

public interface BIPropertyContainer
  extends BInterface
{
}
