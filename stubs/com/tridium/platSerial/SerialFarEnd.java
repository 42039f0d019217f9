// Stand-in API (no host counterpart): the device stand-in at the far end of a stand-in serial port.
package com.tridium.platSerial;

import java.io.InputStream;
import java.io.OutputStream;

public interface SerialFarEnd
{
  /**
   * Runs on its own thread from the moment the host opens the port: read what the host wrote from
   * fromHost (-1 once the host closed the port), write the answers to toHost (IOException once closed).
   */
  public void serve(BSerialPortPlatformService.Port port, InputStream fromHost, OutputStream toHost) throws Exception;
}
