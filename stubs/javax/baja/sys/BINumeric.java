// Stand-in for the host's javax.baja.sys.BINumeric: a value that reads as a number.
package javax.baja.sys;

public interface BINumeric
  extends BInterface
{
  public double getNumeric();

  public static final Type TYPE = Sys.loadType(BINumeric.class);
}
