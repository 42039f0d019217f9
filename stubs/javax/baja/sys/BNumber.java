// Stand-in part of the host's numeric simples (BInteger, BLong, BFloat, BDouble): their common base.
package javax.baja.sys;

public abstract class BNumber
  extends BSimple
  implements BINumeric
{
  public abstract double getDouble();

  public double getNumeric() { return getDouble(); }
}
