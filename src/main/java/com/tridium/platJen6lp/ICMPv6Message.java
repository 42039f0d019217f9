/*
 * Parses a raw IPv6 packet that carries ICMPv6 and prints its fields to standard output.
 * decodeICMPv6 reads the fixed 40-byte IPv6 header and the ICMPv6 type, code and checksum into a
 * new instance. It stores the remaining bytes in icmpData, then dispatches on the type to a decode
 * method. Each decode method prints a description of the code, reads any leading 4-byte field its
 * type has, and hex-dumps the rest through dumpPayload.
 */
package com.tridium.platJen6lp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;

import javax.baja.util.ByteArrayUtil;

/**
 * This class decodes received ICMPv6 messages and prints them.
 */
public class ICMPv6Message
{

  static int IPv6_NEXTHEADER_OPT      = 0;   /* next header is Hopbyhop Options */
  static int IPv6_NEXTHEADER_TCP      = 6;   /* next header is TCP */
  static int IPv6_NEXTHEADER_UDP      = 17;  /* next header is UDP */
  static int IPv6_NEXTHEADER_ENCAPv6  = 41;  /* next header is IPv6 */
  static int IPv6_NEXTHEADER_ROUTING  = 43;  /* Source Routing Hdr */
  static int IPv6_NEXTHEADER_FRAG     = 44;  /* Fragment Header */
  static int IPv6_NEXTHEADER_AUTH     = 51;  /* next header is Auth'n Hdr */
  static int IPv6_NEXTHEADER_ICMPv6   = 58;  /* next header is ICMPv6 */
  static int IPv6_NEXTHEADER_NONEXT   = 59;  /* there is no next header */
  static int IPv6_NEXTHEADER_DESTOPT  = 60;  /* Dest options */

  InetAddress v6SrcAddr;
  InetAddress v6DstAddr;
  
  int payloadLen;
  int nextHeader;
  int hopCount;
  int icmpType;
  int icmpCode;
  int icmpChecksum;
  byte[] icmpData;
  
  public static ICMPv6Message decodeICMPv6(byte[] msg) throws IOException
  {
    ByteArrayInputStream inp = new ByteArrayInputStream(msg);
    ICMPv6Message message = new ICMPv6Message();
  
    // Skipping 4 bytes puts the stream at the payload length field, at byte 4 of the IPv6 header.
    inp.skip(4); // VERSION & CLASS & FLOWLBL
    
    message.payloadLen = readUint16(inp);
    message.nextHeader = (inp.read() & 0xff);
    // Only packets whose first next header is ICMPv6 (58) are decoded; any extension header, such
    // as hop-by-hop options (0), stops the parse with null.
    if (message.nextHeader != IPv6_NEXTHEADER_ICMPv6)
    {
      System.out.println("Unexpected header type " + message.nextHeader + " detected in ICMPv6 msg.");
      
      return null;
    }
    message.hopCount = (inp.read() & 0xff);
    
    // The source and then the destination address, 16 bytes each, fill header bytes 8 to 23 and 24
    // to 39.
    byte[] v6SrcAddrArr = new byte[16];
    inp.read(v6SrcAddrArr);
    message.v6SrcAddr = InetAddress.getByAddress(v6SrcAddrArr);

    byte[] v6DstAddrArr = new byte[16];
    inp.read(v6DstAddrArr);
    message.v6DstAddr = InetAddress.getByAddress(v6DstAddrArr);

    // The type is byte 40, the first byte after the IPv6 header; the code and two checksum bytes
    // follow it.
    message.icmpType = (inp.read() & 0xff);
    System.out.print("Recd ICMP msg: ");
    // This switch only prints the type name; the switch below does the decoding for each type.
    switch (message.icmpType) {
    case 1:
      System.out.println("ERROR Dest unreachable (1)");
      break;
    case 2:
      System.out.println("ERROR Packet too big (2)");
      break;
    case 3:
      System.out.println("ERROR Time exceeded (3)");
      break;
    case 4:
      System.out.println("ERROR Param problem (4)");
      break;
    case 128:		
      System.out.println("INFO Echo request (128)");
      break;
    case 129:		
      System.out.println("INFO Echo reply (129)");
      break;
    default:
      System.out.println("Other (" + message.icmpType + ')');
      break;
    }
    message.icmpCode = (inp.read() & 0xff);
    
    message.icmpChecksum = readUint16(inp);
    System.out.println("Recd ICMP checksum: 0x" + Integer.toHexString(message.icmpChecksum));
    
    /* DATA: the rest of the message */
    message.icmpData = new byte[inp.available()];
    // icmpData gets everything after the 4-byte ICMPv6 header, not bounded by payloadLen; a
    // 48-byte packet leaves 4 bytes.
    inp.read(message.icmpData);
    
    // Types 2, 4, 128 and 129 read the first 4 bytes of icmpData, so those need at least 4 data
    // bytes or the array access throws.
    switch (message.icmpType)
    {
      case 1:
        // decode dest unreachable
        message.decodeUnreachable();
        break;
        
      case 2:
        // too big
        message.decodeTooBig();
        break;
        
      case 3:
        // decode time exceeded
        message.decodeTimeExceeded();
        break;
      
      case 4:
        // parameter problem
        message.decodeParamProblem();
        break;
        
      case 128:
        // echo request
        message.decodeEcho();
        break;

      case 129:
        // echo rply
        message.decodeEcho();
        break;
      
      // Unknown types dump from offset 0, since no field is read first.
      default:
        // dump payload
        message.dumpPayload(0);
      }
  
    return null;
  }
 
  /**
   * No field is decoded for this type; dumping from offset 4 passes over the first 4 data bytes.
   */
  private final void decodeUnreachable()
  {
    System.out.print("Recd ICMP code: ");
    switch (icmpCode) {
    case 0:
      System.out.println("ERROR No route to dest (0)");
      break;
    case 1:		
      System.out.println("ERROR Comm prohibited (1)");
      break;
    case 2:		
      System.out.println("ERROR (not assigned) (2)");
      break;
    case 3:		
      System.out.println("ERROR Addr unreachable (3)");
      break;
    case 4:		
      System.out.println("ERROR Port unreachable (4)");
      break;
    default:
      System.out.println("Other (" + icmpCode + ')');
      break;
    }
    System.out.println("Contents of failed msg:");
    dumpPayload(4);
  }
  
  private final void decodeTooBig() throws IOException
  {
    System.out.println("Recd ICMP code: 0x" + Integer.toHexString(icmpCode));
    
    // Big-endian 32-bit value: data bytes 00 00 05 00 give an MTU of 0x500, which is 1280.
    int mtu = (icmpData[0] & 0xff) << 24 | (icmpData[1] & 0xff) << 16 | (icmpData[2] & 0xff) << 8 | (icmpData[3] & 0xff);
    System.out.println("MTU of next-hop link: 0x" + Integer.toHexString(mtu));
    
    // dump rest of msg
    System.out.println("Contents of failed msg:");
    dumpPayload(4);
  }
  
  private final void decodeTimeExceeded() throws IOException
  {
    System.out.print("Recd ICMP code: ");
    switch (icmpCode) {
    case 0:
      System.out.println("ERROR Hop limit exceeded (0)");
      break;
    case 1:		
      System.out.println("ERROR Frag reassembly time exceeded (1)");
      break;
    default:
      System.out.println("Other (" + icmpCode + ')');
      break;
    }
    System.out.println("Contents of failed msg:");
    // As with unreachable, the first 4 data bytes are passed over without being decoded.
    dumpPayload(4);
  }
  
  private final void decodeParamProblem() throws IOException
  {
    System.out.print("Recd ICMP code: ");
    switch (icmpCode) {
    case 0:
      System.out.println("ERROR Bad header field (0)");
      break;
    case 1:		
      System.out.println("ERROR Bad Next Header type (1)");
      break;
    case 2:		
      System.out.println("ERROR Bad IPv6 option (2)");
      break;
    default:
      System.out.println("Other (" + icmpCode + ')');
      break;
    }
    
    // Read big-endian in the same way as the MTU, e.g. 00 00 00 06 gives 0x6.
    int offsetOfBadVal = (icmpData[0] & 0xff) << 24 | (icmpData[1] & 0xff) << 16 | (icmpData[2] & 0xff) << 8 | (icmpData[3] & 0xff);
    System.out.println("Offset of bad value: 0x" + Integer.toHexString(offsetOfBadVal));
    
    // dump rest of msg
    System.out.println("Contents of failed msg:");
    dumpPayload(4);
  }
  
  private final void decodeEcho() throws IOException
  {
    System.out.println("Recd ICMP code: 0x" + Integer.toHexString(icmpCode));
    
    // Identifier and sequence number are each 16-bit big-endian; data bytes 00 01 00 07 print
    // ID=1, seqno=7.
    int id = (icmpData[0] & 0xff) << 8 | (icmpData[1] & 0xff);
    int sn = (icmpData[2] & 0xff) << 8 | (icmpData[3] & 0xff);
    System.out.println("Echo Request ID=" + id + ", seqno="+sn);
    
    // now dump rest of msg
    System.out.println("Contents of invoking msg:");
    dumpPayload(4); // 4 bytes already read
  }
  
  private final void dumpPayload(int offset)
  {
    System.out.println("----- ICMPv6 payload -----");
    // Dumps from offset to the end of icmpData; offset 4 leaves out the bytes already decoded.
    ByteArrayUtil.hexDump(icmpData, offset, icmpData.length - offset);
    System.out.println("-------------------");
  }

  // big-endian unsigned 16 bit value
  private static final int readUint16(ByteArrayInputStream inp) throws IOException
  {
    // Returns hi * 256 + lo, so bytes 0x00 0x28 give 40.
    int hi = inp.read();
    int lo = inp.read();
    return hi << 8 | lo;
  }
}
