// Stand-in for the host's javax.baja.serial.BSerialDataBits: the data bits of a serial port (the ordinal is the value).
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;

public final class BSerialDataBits
  extends BFrozenEnum
{
  public static final BSerialDataBits dataBits8 = new BSerialDataBits(8);

  private BSerialDataBits(int ordinal) { super(ordinal); }
}
