/*
 * Launcher variant that uses JenFlashJd2xx to drive the FTDI bit-bang lines and put the device
 * into programming mode before the serial port is opened. It then runs the same script-driven
 * flash as JenFlashLauncher and takes the device back out of programming mode afterwards. It
 * reuses the inherited static ourPort, scriptFilename and serial helpers, so it follows the same
 * open, flash, close order.
 */
package com.tridium.platJen6lp.jenFlasher;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringReader;

public class JenFlashLauncherD2xx extends JenFlashLauncher
{
	public static void main(String[] args) throws Exception {

		String portName = args[0];
		if ( args.length > 1 )
		    scriptFilename = args[1];

		// Gives -1 when no device with the expected description is found. Flashing still proceeds
		// on portName, and this value decides at the end whether exitProgramMode runs.
		int dinfidx = JenFlashJd2xx.putInProgramMode();
	
		startSerialPort(portName);
		if ( ourPort == null ) {
		    System.out.println("Could not open port.");
		    System.exit(0);
		}
	
		BufferedReader console = null;
		if ( scriptFilename == null ) {
		    console = new BufferedReader(new InputStreamReader(System.in));
		} else {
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
	
		JenFlasher.BiDirPort ourBiDirPort =
		    new JenFlasher.BiDirPort(
		        ourPort.getInputStream(),
		        ourPort.getOutputStream(),
		        ourPort.getOsPortName()
		      );
	
		if ( JenFlasher.programTheFlash(
		    ourBiDirPort,
		    console,
		    ( scriptFilename == null )) == -1 )
		{ System.out.println("JenFlashLauncherD2xx: JenFlasher returned error."); }
	
		console.close();
		stopSerialPort();
	
		// exitProgramMode returns -1 when the device at dinfidx no longer matches. With no device
		// found at the start there is none to take out of program mode.
		if ( dinfidx >= 0 && JenFlashJd2xx.exitProgramMode(dinfidx) < 0 )
			{ System.out.println("JenFlashLauncher: Error getting device out of pgm mode."); }
	}
}
