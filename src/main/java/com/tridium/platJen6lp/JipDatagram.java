package com.tridium.platJen6lp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;

import javax.baja.sys.Sys;

/***************************************************************************************************
 * Datagram Communication Packet used in Jen 6Lp Communication
 * 
 **************************************************************************************************/

public class JipDatagram {

	
	private InetAddress	srcAddr;
	private int			srcPort;
	private int			destPort;
	private byte[]		data;

	////////////////////////////////////////////////////////////////////////////////
	//  Static Fields 
	//		IPv6 Next Header definitions
	//	NOTE: all protocol headers are represented in BIG-ENDIAN byte order
	////////////////////////////////////////////////////////////////////////////////

	static int IPv6_NEXTHEADER_OPT		= 0;	//Hop-by-Hop Option Header
	static int IPv6_NEXTHEADER_TCP      = 6;	//TCP
	static int IPv6_NEXTHEADER_UDP      = 17;	//UDP
	static int IPv6_NEXTHEADER_ENCAPv6	= 41;	//Encapsulated IPv6 packet
	static int IPv6_NEXTHEADER_ROUTING	= 43;	//Routing Header for Source Routes
	static int IPv6_NEXTHEADER_FRAG		= 44;	//Fragment Header for IPv6
	static int IPv6_NEXTHEADER_AUTH		= 51;	//Authentication Header
	static int IPv6_NEXTHEADER_ICMPv6   = 58; 	//ICMPv6
	static int IPv6_NEXTHEADER_NONEXT	= 59; 	//No next header
	static int IPv6_NEXTHEADER_DESTOPT	= 60;	//Destination Options for IPv6

	private static byte[] myAddr;

	
////////////////////////////////////////////////////////////////
//JipDatagram Interface
////////////////////////////////////////////////////////////////

	
	//build DatagramPacket from JipDatagram
	public void copyTo(DatagramPacket packet)
	{
		// Replies go back to the datagram's source, so the packet is addressed to srcAddr/srcPort,
		// not to destPort.
		packet.setAddress(srcAddr);
		packet.setPort(srcPort);
				
		// The packet's current length is the receive capacity; the copy is clamped to the smaller
		// of it and data.length, so longer data is truncated.
		int dataLen = packet.getLength();
		
		if (dataLen > data.length)
			dataLen = data.length;

		packet.setLength(dataLen);
		System.arraycopy(data, 0, packet.getData(), 0, dataLen);
	}

	
	/**
	 * Reads a big-endian 16-bit value, e.g. bytes 0x12 0x34 give 0x1234. At end of stream both
	 * reads return -1 and the result is -1.
	 */
	private static final int readUint16(ByteArrayInputStream in) throws IOException
	{
		return (in.read() << 8) | in.read();
	}

	//build JipDatagram from JenNet message.
	//ICMPv6 messages are handed to ICMPv6Message and 'null' is returned.
	public static JipDatagram decodeJenNet(byte[] fragment) throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(fragment);
		// Steps through the header fields in wire order, so no skip or read may be dropped or
		// reordered.
		in.skip(4);										//4 bytes on version, traffic class, flowlabel
		readUint16(in);									//2 bytes payload length
		
		int nhc = in.read() & 0x0ff;	//Next Header Code
		
		if (nhc != IPv6_NEXTHEADER_UDP && nhc != IPv6_NEXTHEADER_ICMPv6)
			System.out.println("Unexpected header type detected "+nhc);
		
		// The whole fragment, not the remaining stream, goes to ICMPv6Message.
		if (nhc == IPv6_NEXTHEADER_ICMPv6)
		{
			ICMPv6Message.decodeICMPv6(fragment);
			return null;
		}
		
		in.read();									//Hop Limit
				
		byte[] buff = new byte[16];
		
		in.read(buff);	//byte array is sourcaddr input
		InetAddress srcAddr = InetAddress.getByAddress(buff);
		
		// The destination address is not kept; the 16 bytes are skipped only to reach the UDP
		// header.
		in.skip(16);								//byte array is destaddr input
		

		int srcPort  = readUint16(in);
		int destPort = readUint16(in);
		
		// The UDP length and checksum are neither checked nor used. The payload is everything left
		// in the fragment.
		readUint16(in);		//UDP length
		readUint16(in);		//UDP checksum
   		
		// Everything after the 48 header bytes becomes the payload; it may be empty.
		buff = new byte[in.available()];  
		in.read(buff);
								   		  	 
		return new JipDatagram(srcAddr, srcPort, destPort, buff);
	}

	/**
	 * Writes the source port and then the packet's port, each as two big-endian bytes.
	 */
	private static final void writePorts(ByteArrayOutputStream out, int srcPort, DatagramPacket packet)
	{
		out.write((byte)(( srcPort >> 8 ) & 0xFF));
		out.write((byte)(  srcPort        & 0xFF));
		
		int destPort = packet.getPort();
		out.write((byte)(( destPort >> 8 ) & 0xFF));
		out.write((byte)(  destPort        & 0xFF));
	}
	
	//build JenNet from DatagramPacket.
	public static byte[] encodeJenNet(int srcport, DatagramPacket packet) throws IOException 
	{
		// Ensures myAddr is filled before it is written as the source address.
		initInetAddr();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream(512);
		
		// 0x60 puts version 6 in the high nibble and zeroes the top of the traffic class.
		out.write(0x60);
		out.write(0x00);	//TrafficClass + 4bits flowlabel
		out.write(0x00);	//20bits flowlabel
		out.write(0x00);
		
		int payloadSize = packet.getLength();
		final int UDPHeaderlen = 8;
		// The IPv6 payload length covers the UDP header plus data, e.g. 100 data bytes gives 108,
		// written as 0x00 0x6C.
		payloadSize += UDPHeaderlen;
		
		out.write((byte)((payloadSize >> 8 ) & 0xFF));
		out.write((byte)(  payloadSize        & 0xFF));
		out.write(IPv6_NEXTHEADER_UDP);	//Next Header: UDP
		
		// Hop limit of 10.
		out.write(0x0A);	//Hop Limit

		out.write(myAddr);
		

		InetAddress destAddr = packet.getAddress(); 
		
		// The destination must be 16 bytes, so IPv4 destinations are rejected before anything is
		// written.
		if ( destAddr instanceof java.net.Inet4Address ) {
			throw new IllegalArgumentException("IPv6 address expected");
		}
		
		out.write(destAddr.getAddress());

		
		writePorts(out, srcport, packet);
				
	    //UDPheader	
		out.write((byte)((payloadSize >> 8 ) & 0xFF));
		out.write((byte)(  payloadSize        & 0xFF));
		
	    // A zero UDP checksum is sent; decodeJenNet never checks the checksum.
	    out.write(0x00);	//no UDP checksum
	    out.write(0x00);
	    
		out.write(packet.getData(), 0, packet.getLength());
	
		return out.toByteArray();
	}

///////////////////////
//Getters//////////////
///////////////////////
	
	public InetAddress getSrcAddr() 
	{
		return srcAddr;
	}

	
	public int getSrcPort()
	{
		return srcPort;
	}

	
	public int getDestPort() 
	{
		return destPort;
	}

	
	public byte[] getData() 
	{
		return data;
	}

	/**
	 * Computes the local 16-byte address once and caches it for the life of the class; later
	 * changes to the local host are not seen.
	 */
	private static final void initInetAddr()
	{
		if (myAddr != null)
			return;
		
		myAddr = new byte[16];
		
		InetAddress localhost = Sys.getLocalHost();
		
		if (localhost instanceof Inet4Address )
		{
		    //IPv4-mapped IPv6 address (::ffff:a.b.c.d)
		    for (int i=0; i<10; i++)
		    	myAddr[i] = 0;
		    
		    myAddr[10] = (byte)0xFF;
		    myAddr[11] = (byte)0xFF;
		    System.arraycopy(localhost.getAddress(), 0, myAddr, 12, 4);
		}
		else
		    System.arraycopy(localhost.getAddress(), 0, myAddr, 0, 16);
			
	}
	
	
	////////////////////////////////////////////////////////////////
	//Construction
	////////////////////////////////////////////////////////////////
		
	public JipDatagram(InetAddress srcAddr, int srcPort, int destPort, byte[] data) {
		this.srcAddr = srcAddr;
		this.srcPort = srcPort;
		this.destPort = destPort;
		this.data = data;
	
		// Runs the address lookup on every construction. Only the first call does any work.
		initInetAddr();
	}

}
