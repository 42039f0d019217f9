// Stand-in for the host's javax.baja.sys.BIBoolean: a value that reads as a boolean.
package javax.baja.sys;

public interface BIBoolean
  extends BInterface
{
  public boolean getBoolean();

  public BFacets getBooleanFacets();
}
