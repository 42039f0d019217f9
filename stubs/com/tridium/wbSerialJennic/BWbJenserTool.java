// Stand-in for the outside workbench tool wbSerialJennic:WbJenserTool: gives the serial service and the serial 6LoWPAN platform service outside a station.
package com.tridium.wbSerialJennic;

import com.tridium.platJen6lp.BJen6lpPlatformService;
import com.tridium.platJen6lp.IWbJen6lpTool;
import com.tridium.platJen6lp.serial.BSerialJen6lpPlatformService;
import com.tridium.platSerial.BSerialPortPlatformService;

import javax.baja.serial.BISerialService;
import javax.baja.sys.BComponent;

public class BWbJenserTool
  extends BComponent
  implements IWbJen6lpTool
{
  public BISerialService getSerialService() { return serial; }

  public BJen6lpPlatformService getJen6lpPlatformService() { return jen6lp; }

  private final BSerialPortPlatformService serial = new BSerialPortPlatformService();
  private final BSerialJen6lpPlatformService jen6lp = new BSerialJen6lpPlatformService();
}
