// Stand-in for the host's javax.baja.serial.BSerialParity: the parity of a serial port (the ordinal is the value).
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;

public final class BSerialParity
  extends BFrozenEnum
{
  public static final BSerialParity none = new BSerialParity(0);

  private BSerialParity(int ordinal) { super(ordinal); }
}
