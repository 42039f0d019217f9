// Stand-in for the host's javax.baja.serial.BISerialPort: an open serial port with its settings and its two streams.
package javax.baja.serial;

import java.io.InputStream;
import java.io.OutputStream;

public interface BISerialPort
{
  public String getOsPortName();

  public void setSerialPortParams(BSerialBaudRate baud, BSerialDataBits dataBits, BSerialStopBits stopBits, BSerialParity parity);

  public void setFlowControlMode(BSerialFlowControlMode mode);

  /** read() gives -1 (read(byte[]) gives 0) when nothing came within ms. */
  public void enableReceiveTimeout(int ms);

  /** Reads block until data comes. */
  public void disableReceiveTimeout();

  /** read(byte[]) waits for that many bytes (or fewer if fewer were asked for) before it returns. */
  public void enableReceiveThreshold(int count);

  public InputStream getInputStream();

  public OutputStream getOutputStream();

  public void close();
}
