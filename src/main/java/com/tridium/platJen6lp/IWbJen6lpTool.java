/*
 * Gives a tool access to the serial service and the Jen6lp platform service.
 */
package com.tridium.platJen6lp;

import javax.baja.serial.BISerialService;

public interface IWbJen6lpTool
{
  BISerialService getSerialService();
  
  BJen6lpPlatformService getJen6lpPlatformService();
}
