// Stand-in for the host's com.tridium.platSerialWin32.BSerialPortPlatformServiceWin32: the Windows serial service, the same as the plain stand-in.
package com.tridium.platSerialWin32;

import com.tridium.platSerial.BSerialPortPlatformService;

public class BSerialPortPlatformServiceWin32
  extends BSerialPortPlatformService
{
}
