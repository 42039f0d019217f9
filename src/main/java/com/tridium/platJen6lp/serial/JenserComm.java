/*
 * Runs the serial link for a BSerialJen6lpAdapter. start opens and configures the port and
 * launches a JenserRx reader thread on its input stream. txBuffer frames and writes outgoing
 * packets, and stop ends the reader and closes the port. Each frame is a fixed header with an
 * 8-bit CRC, then the data and a 16-bit CRC. start must run before txBuffer, since serOut is set
 * only there.
 */
package com.tridium.platJen6lp.serial;

import com.tridium.platJen6lp.IWbJen6lpTool;
import com.tridium.platJen6lp.JenserConst;
import com.tridium.sys.station.Station;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.serial.BISerialPort;
import javax.baja.serial.BISerialService;
import javax.baja.serial.BSerialBaudRate;
import javax.baja.serial.BSerialDataBits;
import javax.baja.serial.BSerialFlowControlMode;
import javax.baja.serial.BSerialParity;
import javax.baja.serial.BSerialStopBits;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

public class JenserComm implements JenserConst
{
	long lastTxTime;	
	int txDelayCount;
	int txCount;
	byte packetNum;
	
	private BSerialJen6lpAdapter adapter;
	private JenserRx rxDriver;
	private InputStream serIn;
	private OutputStream serOut;
	private Thread rxThread;
	BISerialPort serialPort;

	public boolean start() throws Exception
	{
		try
		{
			// Get serial service from station or platform database.
			BISerialService serialService;
			BComponentSpace componentSpace = adapter.getComponentSpace();
			// Inside the station's component space the station's serial service is used; otherwise
			// the service comes from a workbench tool resolved by ord.
			if (componentSpace != null && componentSpace == Station.space)
				serialService = (BISerialService)Sys.getService(BISerialService.TYPE);
			else
			{
				String toolUri = "tool:wbSerialJennic:WbJenserTool|slot:/";
				BOrd toolOrd = BOrd.make(toolUri);
				IWbJen6lpTool tool = (IWbJen6lpTool) toolOrd.resolve().get();
				serialService = tool.getSerialService();
			}
			((BComponent) serialService).lease();
			serialService.checkPropertiesLoaded();

			serialPort = serialService.openPort(adapter.getAdapterOsName(), "SerialJennicService");
			serialPort.setSerialPortParams(BSerialBaudRate.baud57600, BSerialDataBits.dataBits8, BSerialStopBits.stopBit1, BSerialParity.none);
			serialPort.setFlowControlMode(BSerialFlowControlMode.none);
			// Reads on the port block for at most 1000 ms at a time rather than indefinitely.
			serialPort.enableReceiveTimeout(1000);
			serIn = serialPort.getInputStream();
			serOut = serialPort.getOutputStream();
		}
		catch (Exception e)
		{
			// Whatever was opened before the failure is closed and the original exception is
			// rethrown, so no reader thread is started.
			getLog().error("Error opening and configuring the serial port", e);

			try
			{
				if (serIn != null)
					serIn.close();
			}
			catch (Exception ee)
			{
				getLog().error("Unable to close serial input stream.", ee);
			}

			try
			{
				if (serOut != null)
					serOut.close();
			}
			catch (Exception ee)
			{
				getLog().error("Unable to close serial output stream.", ee);
			}

			if(serialPort != null)
			{
				serialPort.close();
			}

			throw e;
		}

		// The reader gets the stream and is marked alive before its thread starts, so it never
		// begins with a null stream or a cleared flag.
		rxDriver.setInputStream(serIn);
		rxThread = new Thread(rxDriver, "SerialJennicRcv");
		rxDriver.setAlive(true);

		rxThread.start();

		return(true);
	}

	protected void stop() throws Exception
	{
		// The alive flag is cleared and the thread interrupted before the streams close; the
		// thread is not joined, so it may still be running when stop returns.
		rxDriver.setAlive(false);

		if (rxDriver != null && rxThread != null)
			rxThread.interrupt();

		try
		{
			if (serIn != null)
				serIn.close();
		}
		catch (Exception e)
		{
			getLog().error("Unable to close serial input stream.", e);
		}

		try
		{
			if (serOut != null)
				serOut.close();
		}
		catch (Exception e)
		{
			getLog().error("Unable to close serial output stream.", e);
		}

		if(serialPort != null)
		{
			serialPort.disableReceiveTimeout();
			serialPort.close();
		}

		serIn = null;
		serOut = null;
	}

	//////////////////////////////////////////////////////////////////////////
	// TX 
	//////////////////////////////////////////////////////////////////////////
	public synchronized void txBuffer(int type, byte[] data) throws IOException
	{
		// Because txBuffer is synchronized, frames from different threads never interleave and
		// each gets its own packet number. Both checks throw before any byte is written, and data
		// is limited to 512 bytes.
		if (type < JSP_TYPE_FIRST || type > JSP_TYPE_LAST)							
			throw new IllegalArgumentException("Invalid type");		
			
		if (data.length > 512)							
			throw new IllegalArgumentException("Buffer too large");	

		// Header
		int hdrCRC = 0xFFFF;
		int dataCRC = 0xFFFF;
		serOut.write(0x55);
		serOut.write(0xFF);
		// The header CRC covers the dest, type, both length bytes and the packet number. The two
		// leading bytes are not folded in, and the 0xFFFF start value is replaced here by
		// calcHeaderCRC(0, 0xFF).
		hdrCRC = calcHeaderCRC(0, 0xFF);
		serOut.write(0x00);											// dest = 0
		hdrCRC = calcHeaderCRC(type, hdrCRC);					// type
		serOut.write((byte)(type & 0xFF));
		// Length is sent high byte first: 300 data bytes give 0x01 then 0x2C.
		byte b = (byte) ((data.length >> 8) & 0xFF);
		hdrCRC = calcHeaderCRC(b, hdrCRC);					// length high 
		serOut.write(b);
		b = (byte) (data.length & 0xFF);
		hdrCRC = calcHeaderCRC(b, hdrCRC);					// length low 
		serOut.write(b);
		// packetNum is a byte, so after 127 it wraps to -128 and is written as 0x80.
		++packetNum;
		hdrCRC = calcHeaderCRC(packetNum, hdrCRC);			// packet num
		serOut.write(packetNum);
		b = (byte)(~hdrCRC);		//low						
		serOut.write(b);

		// Data
		for (int i=0; i<data.length; ++i)
		{
			dataCRC = calcDataCRC(data[i], dataCRC);
		}
		serOut.write(data, 0, data.length);

		// The data CRC is sent inverted, low byte first, unlike the big-endian length.
		b = (byte)(~(dataCRC & 0xff));								
		serOut.write(b);
		b = (byte)(~((dataCRC>>8) & 0xff));								
		serOut.write(b);

		serOut.flush();

		++txCount;
		// Copies the counters to the adapter only after frames 10, 20, 30 and so on.
		if (txCount % 10 == 0)
		{
			adapter.setTxCount(txCount);
			adapter.setTxDelayCount(txDelayCount);
		}

	}

	public int calcHeaderCRC(int data, int oldCrc)
	{
    int crc;
    crc = oldCrc ^ (data & 0xFF);
    // Folds one byte into the CRC by XOR-ing shifted copies; the final mask keeps it to the single
    // header byte.
    crc = crc ^ (crc<<1) ^ (crc<<2) ^ (crc<<3) ^ (crc<<4) ^ (crc<<5) ^ (crc<<6) ^ (crc<<7);
    crc = ((crc >> 8) & 0x1) ^ (crc & 0xFE);		
    crc = crc & 0xFF;
    return crc;
	}

	public int calcDataCRC(int data, int oldCrc)
	{
    int tmp, crc;
    tmp = (data & 0xFF) ^ (oldCrc & 0xFF); //XOR-in the next input byte
    // The char cast keeps the CRC within 16 bits after the left shifts push bits above bit 15.
    crc = (char) ((oldCrc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp << 12) ^ (tmp >> 4) ^ (tmp & 0x000F) ^ ((tmp & 0x000F) << 7));
		return crc;
	}

	Log getLog() { return adapter.getLog(); }
	BSerialJen6lpAdapter getIface() { return adapter; }

	//////////////////////////////////////////////////////////////////////////
	// Constructor 
	//////////////////////////////////////////////////////////////////////////
	public JenserComm(BSerialJen6lpAdapter adapter)
	{
		this.adapter = adapter;
		// The reader object is built here, but its thread is created only in start.
		rxDriver = new JenserRx(this);
	}
}
