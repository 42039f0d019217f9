// Stand-in for the host's javax.baja.serial.BISerialService: the service that opens serial ports by OS name.
package javax.baja.serial;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BISerialService
  extends BInterface
{
  public static final Type TYPE = Sys.loadType(BISerialService.class);

  /** Makes sure the service knows its ports before one is opened. */
  public void checkPropertiesLoaded();

  /** Opens the port of that OS name for that owner. */
  public BISerialPort openPort(String osPortName, String ownerName);
}
