// Stand-in for the host's javax.baja.sys.BIEnum: a value that reads as an enum.
package javax.baja.sys;

public interface BIEnum
  extends BInterface
{
  public BEnum getEnum();
}
