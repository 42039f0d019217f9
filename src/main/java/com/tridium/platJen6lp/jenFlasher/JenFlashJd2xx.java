package com.tridium.platJen6lp.jenFlasher;

import java.io.IOException;

import jd2xx.JD2XX;

/**
 * Uses jd2xx API to set Bit-Bang mode of the FTDI-based Controller chip
 * in the Jennic ZigBee Controller ZR154 device to control programming mode
 * for the Jennic ZigBee Chip.
 */
public class JenFlashJd2xx
{// begin class JenFlashJd2xx

	/**
	 * Devices are matched on this description after trimming, so other FTDI parts with different
	 * descriptions are ignored.
	 */
	static final String ZR154_DESCR = "FT232R USB UART";

	/**
	 * putInProgramMode Returns -1 if no matching device is found; other
	 * failures are reported by throwing an IOException.
	 * When successful, the attached device should be in serial programming mode
	 * when this returns.
	 *
	 * @return Index of device (in the order returned by jd2xx)
	 * @throws IOException
	 */
	static int putInProgramMode() throws IOException {
		int idx = -1;
		JD2XX jd2xx  = new JD2XX();

		int    nport = jd2xx.createDeviceInfoList();
		System.out.println("Found "+nport+" devices via jd2xx");

		// HEURISTIC -- Match exact description
		JD2XX.DeviceInfo info = null;
		// Picks the first device whose description matches. info is left holding that device.
		for ( int i = 0;   i<nport;  i++ ) {
			info = jd2xx.getDeviceInfoDetail(i);
			if ( info.description.trim().equals(ZR154_DESCR) ) {
				idx = i;
				break;
			}
		}
		if ( idx < 0 )
			return -1;

		// Opens by description, so when several identical adapters are attached, the one opened
		// may not be the one at idx.
		jd2xx.openByDescription(info.description);

		// This order pulses RESET_N low and then high again. Each pause holds the level for 500 ms
		// so the chip sees the reset.
		jd2xx.setBitMode(0x80, 0x20); // LEAVE DTR HI (NEG LOGIC) FOR QUIET ENABLE
		jd2xx.setBitMode(0x40, 0x20); // RTS "0" -> Jennic RESET_N "1"
		JenFlashLauncher.pause(500);
		jd2xx.setBitMode(0x88, 0x20); // RTS "1" -> Jennic RESET_N "0"
		JenFlashLauncher.pause(500);
		jd2xx.setBitMode(0x44, 0x20); // RTS "0"	Jennic RESET_N "1"
		jd2xx.close();

		System.out.println("\tDevice "+idx+" should be in program mode now.");
		return idx;
	}
	static int putInProgramMode(String deviceName) throws IOException {
		JD2XX jd2xx  = new JD2XX();

		jd2xx.openByDescription(deviceName);

		jd2xx.setBitMode(0x80, 0x20); // LEAVE DTR HI (NEG LOGIC) FOR QUIET ENABLE
		jd2xx.setBitMode(0x40, 0x20); // RTS "0" -> Jennic RESET_N "1"
		JenFlashLauncher.pause(500);
		jd2xx.setBitMode(0x88, 0x20); // RTS "1" -> Jennic RESET_N "0"
		JenFlashLauncher.pause(500);
		jd2xx.setBitMode(0x44, 0x20); // RTS "0"	Jennic RESET_N "1"
		jd2xx.close();

		System.out.println("\tDevice "+deviceName+" should be in program mode now.");
		return 0;
	}

	/**
	 * idx must be the index returned by putInProgramMode. The device list is built again and is
	 * assumed to keep the same order.
	 */
	static int exitProgramMode(int idx) throws IOException {
		JD2XX jd2xx  = new JD2XX();

		jd2xx.createDeviceInfoList();

		JD2XX.DeviceInfo info = jd2xx.getDeviceInfoDetail(idx);
		if ( ! info.description.trim().equals(ZR154_DESCR) ) {
			System.out.println("Device error: "+info.description.trim() + " != " + ZR154_DESCR );
			return -1;
		}

		jd2xx.openByDescription(info.description);

		// Leaves RESET_N driven low at the end; nothing here releases it.
		jd2xx.setBitMode(0x80, 0x20); // LEAVE DTR HI (NEG LOGIC) FOR QUIET ENABLE
		// RTS "0" is already now
		JenFlashLauncher.pause(500);
		jd2xx.setBitMode(0x88, 0x20); // RTS "1" -> Jennic RESET_N "0"
		jd2xx.close();

		System.out.println("\tDevice "+idx+" should be out of program mode now.");
		return 0;
	}

	/**
	 * Does the same as exitProgramMode(int), but opens the device by description with no
	 * enumeration or check.
	 */
	static int exitProgramMode(String name) throws IOException {
		JD2XX jd2xx  = new JD2XX();

		jd2xx.openByDescription(name);

		jd2xx.setBitMode(0x80, 0x20); // LEAVE DTR HI (NEG LOGIC) FOR QUIET ENABLE
		// RTS "0" is already now
		JenFlashLauncher.pause(500);
		jd2xx.setBitMode(0x88, 0x20); // RTS "1" -> Jennic RESET_N "0"
		jd2xx.close();

		System.out.println("\tDevice "+name+" should be out of program mode now.");
		return 0;
	}
}// end class JenFlashJd2xx
