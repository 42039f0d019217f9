// Stand-in for the host's javax.baja.serial.BSerialBaudRate: the baud rate of a serial port (the ordinal is the value).
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;

public final class BSerialBaudRate
  extends BFrozenEnum
{
  public static final BSerialBaudRate baud38400 = new BSerialBaudRate(38400);
  public static final BSerialBaudRate baud57600 = new BSerialBaudRate(57600);

  private BSerialBaudRate(int ordinal) { super(ordinal); }
}
