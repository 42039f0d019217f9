// Stand-in for the host's javax.baja.serial.BSerialFlowControlMode: the flow control of a serial port (the ordinal is the value).
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;

public final class BSerialFlowControlMode
  extends BFrozenEnum
{
  public static final BSerialFlowControlMode none = new BSerialFlowControlMode(0);

  private BSerialFlowControlMode(int ordinal) { super(ordinal); }
}
