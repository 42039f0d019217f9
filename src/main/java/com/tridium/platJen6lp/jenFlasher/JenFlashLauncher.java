/*
 * Command-line entry point that flashes a Jennic device over a serial port. It opens the port
 * through the platform serial service at 38400 8N1, optionally nudges the device into programming
 * mode over that same port, and then hands script lines to JenFlasher.programTheFlash. The port is
 * held in the static ourPort, which is shared by startSerialPort, stopSerialPort,
 * jenserProgramMode and the subclass launcher. So startSerialPort must run before anything that
 * uses the port, and stopSerialPort clears it at the end. Script lines come from standard input, a
 * text file, or a script built in memory from a .zip archive.
 */
package com.tridium.platJen6lp.jenFlasher;

import com.tridium.platSerial.BSerialPortPlatformService;
import com.tridium.sys.Nre;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.baja.serial.BISerialPort;
import javax.baja.serial.BISerialService;
import javax.baja.serial.BSerialBaudRate;
import javax.baja.serial.BSerialDataBits;
import javax.baja.serial.BSerialFlowControlMode;
import javax.baja.serial.BSerialParity;
import javax.baja.serial.BSerialStopBits;
import javax.baja.sys.BComponent;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *
 * Program Flash command-line application launcher.<br/>
 *
 */

public class JenFlashLauncher
{// begin JenFlashLauncher class
 /**
  * Set from the second argument. When it is null, input comes from standard input, and main also
  * tells programTheFlash that the session is interactive.
  */
 static String scriptFilename =  null;

 /**
  * Masks with 0xFF so that negative bytes print unsigned, then pads to two digits: (byte)0xB6
  * gives "b6" and 0x05 gives "05".
  */
 static String tHS(byte b) {
   String bs = Integer.toHexString(b&0xFF);
   return ( bs.length() == 1 ) ? "0"+bs : bs;
 }

 /**
  * Maps a signed byte onto 0..255, so -1 becomes 255.
  */
 static int unsgn(byte b) {
   return ( b < 0 ) ? (b+256) : b;
 }

 /**
  * Printable ASCII from 0x20 to 0x7E prints as the character itself, and anything else prints as
  * <0xNN>. For example, a received 0x0a shows as <0x0a>.
  */
 static String safeprint(byte b) {
   if ( ( unsgn(b) >= 0x20 ) && ( unsgn(b) < 0x7F ) )
     return new String(""+((char)b));
   else
     return new String("<0x" + tHS(b) + '>');
 }

 /**
  * An interruption is only logged, so the pause may end early and the caller carries on
  * regardless.
  */
 static void pause(int i) {
   try {
     Thread.sleep(i);
   } catch ( InterruptedException ine ) {
     System.out.println("Sleep interrupted by exception "+ine);
   }
 }


 /*****************************************
  * Launcher app starts here
  *****************************************/
  public static void main(String[] args) throws Exception {
    boolean jenserPgmMode = false;

    // args[0] must be present. A trailing '-', as in COM3-, is stripped off and selects
    // programming mode, leaving COM3 as the port name.
    String portName = args[0];
    if ( portName.endsWith("-") ) {
      jenserPgmMode = true;
      portName = portName.substring(0, portName.length()-1);
    }
    if ( args.length > 1 )
        scriptFilename = args[1];

    // startSerialPort leaves ourPort null when it swallows an UnsupportedOperationException, so
    // this null check is how that failure shows up here.
    startSerialPort(portName);
    if ( ourPort == null ) {
        System.out.println("Could not open port.");
        System.exit(0);
    }

    /* *************
      A trailing "-" on the port name makes jenserProgramMode() instruct the
      Jennic to enter "programming mode" before flashing.
    ************* */

    BufferedReader console = null;
    if ( scriptFilename == null ) {
      console = new BufferedReader(new InputStreamReader(System.in));
    } else {
      // A name ending in .zip is turned into script text in memory, and any other name is read as
      // a plain script file.
      if ( scriptFilename.endsWith(".zip") )
          console = new BufferedReader(new StringReader(JenFlashScripter.sedonaScriptGenFromArchive(scriptFilename)));
      else
          console = new BufferedReader(new FileReader(scriptFilename));
    }
    if ( console == null ) {
      System.out.println("No console available.");
      stopSerialPort();
      System.exit(0);
    }

    // Runs after the port is open and before its streams are wrapped, because it changes the baud
    // rate to 57600 and sets it back to 38400.
    if ( jenserPgmMode ) jenserProgramMode();

    JenFlasher.BiDirPort ourBiDirPort =
        new JenFlasher.BiDirPort(
            ourPort.getInputStream(),
            ourPort.getOutputStream(),
            ourPort.getOsPortName()
          );

    // The interactive flag is true only when reading from standard input. A -1 result is just
    // reported, and the reader and port are still closed afterwards.
    if ( JenFlasher.programTheFlash(
        ourBiDirPort,
        console,
        ( scriptFilename == null )) == -1 ) { System.out.println("JenFlashLauncher: JenFlasher returned error."); }

    console.close();
    stopSerialPort();
  }// end JenFlashLauncher.main class method

  static void sendData(BISerialPort ourPort, byte[] sendBArr) throws IOException {
      System.out.print("Sending: [");
      for ( int sboop=0; sboop<sendBArr.length; sboop++ ) {
          System.out.print(" 0x" + tHS(sendBArr[sboop]));
      }
      System.out.println(" ]");
      ourPort.getOutputStream().write(sendBArr);
  }

  /**
   * Reads only what available() reports and returns null when nothing is waiting. This lets
   * callers drain pending input by looping until null.
   */
  static byte[] recvData(BISerialPort ourPort)
  					throws IOException {
      InputStream in = ourPort.getInputStream();
      int amt = in.available();
      if ( amt  <= 0 ) return null;
      byte[] rarr = new byte[amt];
      int r = in.read(rarr);
      if ( r < 0 ) return null;

      System.out.print("Response: [");
      for ( int sboop=0; sboop<r; sboop++ ) {
          System.out.print(" "+safeprint(rarr[sboop]));
      }
      System.out.println(" ]");

      return rarr;
  }

  /**
   * A non-null value means a port is already open, which makes a repeated startSerialPort call do
   * nothing.
   */
  static BISerialPort ourPort = null;

  /**
   * Start up and initialize the SerialPort system.
   */
  public static void startSerialPort(String portName) throws Exception {
    if ( null != ourPort ) return;

    BISerialService svc;
    try {
    	svc = getSerialService();

        ((BComponent)svc).lease();
        svc.checkPropertiesLoaded();

        // A null port becomes a plain Exception. Unlike UnsupportedOperationException it is not
        // caught below, so it reaches the caller.
        ourPort = svc.openPort(portName, "JenFlasher "+portName);
        if ( null == ourPort ) throw new Exception("Failed to open serial port: "+portName);

        // 38400 8N1, no flow control
        ourPort.setSerialPortParams
        ( BSerialBaudRate.baud38400
        , BSerialDataBits.dataBits8
        , BSerialStopBits.stopBit1
        , BSerialParity.none );
        ourPort.setFlowControlMode(BSerialFlowControlMode.none);
        ourPort.disableReceiveTimeout();

	} catch ( UnsupportedOperationException uoe ) {
		// Only UnsupportedOperationException is swallowed, whether it comes from getSerialService
		// or from the port setters. The port is closed and ourPort left null for the caller to
		// detect.
		stopSerialPort();
	}
  }

  /** Close down the serial port, if one is open. */
  public static void stopSerialPort() throws UnsupportedOperationException {
  	// The finally block clears ourPort even if close throws, so a later startSerialPort call can
  	// open the port again.
  	try {
  		if ( ourPort != null ) ourPort.close();
  	} finally {
  		ourPort = null;
  	}
  }

  /**
   * Looks up the platform serial service, registering and starting it if needed.
   *
   */
 public static BSerialPortPlatformService getSerialService() throws Exception {
     String thisOS = System.getProperty("os.name"); //eg. "Windows XP"
     Type spst=null;

     // The OS is matched by substring of os.name. A name containing "win" gets the Win32 service
     // type, a name containing "linux" is rejected, and any other name leaves spst null.
     if ( thisOS.toLowerCase().indexOf("win") > -1 )
             spst = Sys.getType("platSerialWin32:SerialPortPlatformServiceWin32");
     else if ( thisOS.toLowerCase().indexOf("linux") > -1 )
             throw new UnsupportedOperationException("Linux Serial service not supported.");

     if ( spst == null )
             throw new UnsupportedOperationException("No serial service is available for OS: "+thisOS);

	 BSerialPortPlatformService serial = null;
	 try {
	     // An already registered service is reused. Only when the lookup throws
	     // ServiceNotFoundException is a new instance created, registered, started and loaded.
	     serial = (BSerialPortPlatformService) Nre.serviceManager.getService(spst.getTypeSpec().toString());
	 } catch ( ServiceNotFoundException e ) {
	     serial = (BSerialPortPlatformService)spst.getInstance();
	     Nre.serviceManager.register(serial);
	     serial.start();
	     serial.checkPropertiesLoaded();
	 }
   return serial;
 }

 /**
  * Sends two fixed frames at 57600 baud and drains any replies after each one, then restores
  * 38400. If either baud change fails, the port is closed and the error is rethrown with the OS
  * port name.
  */
 private static final void jenserProgramMode()
         throws IOException, UnsupportedOperationException
 {
     byte[] sendBArr1 =
     { 0x55  // DATA
     , (byte)0xFF // VERSION
     , 0x00
     , 0x09  // REQ RESP
     , 0x00  // SHORT ADDR
     , 0x01  //   "    "
     , 0x03  // API VERSION
     , (byte)0x9d
     , 0x04
     , 0x5c // REQ ID
     , (byte)0xb6
     };
     byte[] sendBArr2 =
     { 0x55  // DATA
     , (byte)0xFF // VERSION
     , 0x00
     , 0x09  // ACKNOWLEDGE
     , 0x00  // SHORT ADDR
     , 0x01  //   "    "
     , 0x01  // JEN PDM version
     , 0x62
     , 0x09
     , (byte)0xB9 // REQ ID
     , (byte)0x6d
     };

     try {
		 ourPort.setSerialPortParams // 57600
		 ( BSerialBaudRate.baud57600
		 , BSerialDataBits.dataBits8
		 , BSerialStopBits.stopBit1
		 , BSerialParity.none );
	 } catch ( UnsupportedOperationException uoe ) {
		String osPortName = ourPort.getOsPortName();
		stopSerialPort();
		throw new UnsupportedOperationException("Error changing baud to 57600 on port "+osPortName+": "+uoe);
	 }

     pause(500);

     sendData(ourPort, sendBArr1);

     // The wait gives the device time to answer before the drain loop reads whatever has arrived.
     pause(2000);

     // drain any pending response
     while ( recvData(ourPort) != null );

     pause(500);

     sendData(ourPort, sendBArr2);

     pause(1000);

     while ( recvData(ourPort) != null );

     try {
		 ourPort.setSerialPortParams // 38400
		 ( BSerialBaudRate.baud38400
		 , BSerialDataBits.dataBits8
		 , BSerialStopBits.stopBit1
		 , BSerialParity.none );
	 } catch ( UnsupportedOperationException uoe ) {
		String osPortName = ourPort.getOsPortName();
		stopSerialPort();
		throw new UnsupportedOperationException("Error changing baud to 38400 on port "+osPortName+": "+uoe);
	 }

     // Lets the port settle at 38400 before main goes on to flashing.
     pause(500);
 }// end jenserProgramMode

}// end JenFlashLauncher class
