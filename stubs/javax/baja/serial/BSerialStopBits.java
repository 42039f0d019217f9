// Stand-in for the host's javax.baja.serial.BSerialStopBits: the stop bits of a serial port (the ordinal is the value).
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;

public final class BSerialStopBits
  extends BFrozenEnum
{
  public static final BSerialStopBits stopBit1 = new BSerialStopBits(1);

  private BSerialStopBits(int ordinal) { super(ordinal); }
}
