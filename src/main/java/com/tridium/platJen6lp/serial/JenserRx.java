/*
 * Reads frames from a serial input stream one byte at a time on its own thread and hands each
 * verified payload to the interface owned by the shared JenserComm. run drives a state machine
 * through a two-byte preamble, a big-endian type and length, a sequence byte and a header CRC. It
 * then reads the payload and its two CRC bytes together. Each error or completed frame returns the
 * machine to idle through resetToIdle, which also clears type and frameLen. setInputStream and
 * setAlive(true) must be called before run, because the loop stops as soon as isAlive is false.
 */
package com.tridium.platJen6lp.serial;

import com.tridium.platJen6lp.JenserConst;

import java.io.IOException;
import java.io.InputStream;

import javax.baja.util.ByteArrayUtil;

public class JenserRx
   implements Runnable, JenserConst
{
   public void setInputStream(InputStream in) { this.in = in; }
   
   public void setAlive(boolean alive) { isAlive = alive; }
   public boolean isAlive() { return isAlive; }
   
   /**
    * Logs msg when one is given and clears the per-frame fields, so the next byte is treated as a
    * possible first preamble byte.
    */
   private final void resetToIdle(int b, String msg)
   {
      if (msg != null)
         comm.getLog().error(msg);
      frameLen   = 0;
      type       = 0;
      state      = JSP_IDLE;
   }
   
   public void run()
   {
      int msgCrc = 0;
      
      comm.getLog().message("listening on " + comm.getIface().getAdapterOsName());
      while(isAlive())
      {
         try
         {
            // Single-byte reads feed the header states; end of stream restarts the parse from idle
            // and the loop reads again.
            int ch = in.read();
            if (ch == -1)
            {
               resetToIdle(ch, null);
               continue;
            }
            switch (state)
            {
               case JSP_IDLE :
               {
                  if (ch == 0x55)
                  {
                     state = JSP_PREAMBLE2;
                  }
                  else
                  {
                     resetToIdle(ch, null);
                     // Rejecting paths use continue, which skips the statistics push at the end of
                     // the loop body; paths that use break reach it.
                     continue;
                  }
                  break;
               }
               case JSP_PREAMBLE2 :
               {
                  if (ch == 0xff)
                  {
                     // The header CRC is seeded with 0xff here and then folded over the type,
                     // length, sequence and header CRC bytes.
                     msgCrc = 0xff;
                     state = JSP_TYPE1;
                  }
                  else
                  {
                     resetToIdle(ch, null);
                     continue;
                  }
                  break;
               }
               case JSP_TYPE1  :
               {
                  // The type arrives high byte first, so bytes 0x00 then 0x05 give type 5.
                  type = ch << 8;
                  state = JSP_TYPE2;
                  msgCrc = comm.calcHeaderCRC(ch, msgCrc);
                  break;
               }
               case JSP_TYPE2  :
               {
                  type |= ch;
                  // Only the whole range is checked; a type inside the range with no case in
                  // processPacket is logged there as unknown.
                  if (type < JSP_TYPE_FIRST || type > JSP_TYPE_LAST)
                  {
                     resetToIdle(ch, "Invalid type " +type);
                     continue;
                  }
                  state = JSP_LENGTH1;
                  msgCrc = comm.calcHeaderCRC(ch, msgCrc);
                  break;
               }
               case JSP_LENGTH1 :
               {
                  frameLen = ch << 8;
                  state = JSP_LENGTH2;
                  msgCrc = comm.calcHeaderCRC(ch, msgCrc);
                  break;
               }
               case JSP_LENGTH2 :
               {
                  frameLen |= ch;
                  // A length of zero passes this check and yields an empty payload that still
                  // needs its two CRC bytes.
                  if (frameLen > JSP_MAX_FRAME_LENGTH)
                  {
                     resetToIdle(ch, "invalid length " + frameLen);
                     continue;
                  }
                  state = JSP_SEQNO;
                  msgCrc = comm.calcHeaderCRC(ch, msgCrc);
                  break;
               }
               case JSP_SEQNO :
               {
                  // The sequence byte only feeds the CRC and is not stored.
                  state = JSP_HDR_CRC;
                  msgCrc = comm.calcHeaderCRC(ch, msgCrc);
                  break;
               }
               case JSP_HDR_CRC :
               {
                  msgCrc = comm.calcHeaderCRC(ch, msgCrc);
                  // When the header arrived intact, folding in the received CRC byte leaves
                  // exactly 0x55.
                  if (msgCrc != 0x55)
                  {
                     resetToIdle(ch, "invalid hdr crc 0x" + Integer.toHexString(ch));
                     continue;
                  }
                  byte[] data = new byte[frameLen];
                  
                  // Asks the port to hold the block read until the payload plus its two CRC bytes
                  // are available, so that one read can fill data.
                  comm.serialPort.enableReceiveThreshold(frameLen+2);
                  int bytesRead = in.read(data, 0, data.length);
                  int crcHi = in.read();
                  int crcLo = in.read();
                  // A short block read drops the frame and is counted; the two CRC bytes read
                  // above are discarded with it.
                  if (bytesRead != frameLen)
                  {
                     frameLenError++;
                     resetToIdle(ch, "framelen error [" + frameLenError + "], read " + bytesRead + " expected " + frameLen);
                     break;
                  }
                  // The data CRC is seeded with 0xffff and is kept apart from the header CRC.
                  int dc = 0xffff;
                  for (int i = 0; i < frameLen; ++i)
                     dc = comm.calcDataCRC(data[i], dc);
                  
                  // running the CRC over the received CRC bytes must leave a fixed residue
                  dc = comm.calcDataCRC(crcHi, dc);
                  
                  if (comm.calcDataCRC(crcLo, dc) != 0xf0b8)
                  {
                     // Dumps the payload that failed the check before the frame is dropped.
                     ByteArrayUtil.hexDump(data, 0, data.length);
                     resetToIdle(ch, "data crc error");
                     break;
                  }
                  processPacket(type, data);
                  rxCount++;
                  resetToIdle(ch, null);
                  break;
               }
            }
         }
         catch(Exception e)
         {
            // Any failure, including one thrown by a packet handler, is printed and the parser
            // waits for the next preamble.
            e.printStackTrace();
            resetToIdle(-1, null);
         }

         // Runs on every loop pass, so the counts are pushed whenever rxCount is a multiple of
         // ten, including 0 before any packet arrives. At 10 they are pushed again on each later
         // pass until the next packet moves the count to 11.
         if ((rxCount % 10) == 0)
         {
            comm.getIface().setRxCount(rxCount);
            comm.getIface().setRxErrors(frameLenError);
         }
      }
      
   }
   
   /**
    * Routes a verified payload by frame type. Debug and test payloads are decoded as text with the
    * platform default charset, and the rest go to the interface as raw bytes.
    */
   private final void processPacket(int type, byte[] data)
      throws IOException
   {
      switch(type)
      {
         case JSP_TYPE_JIP_GW : comm.getIface().rxJip(data);       break;
         case JSP_TYPE_DEBUG : processDebug(new String(data));    break;
         case JSP_TYPE_15_4_RX : comm.getIface().rx154(data);       break;
         case JSP_TYPE_TEST : 
            System.out.println("Test Response: " + new String(data)); 
            break;

         case JSP_TYPE_CONTROL : 
            comm.getIface().rxControl(data);
            break;

         case JSP_TYPE_UNS_CTRL : 
            comm.getIface().rxUnsCtrl(data); 
            break;
            
         default:
            comm.getLog().error("Unknown jenser msg type " + type);
      }
      
   }
   
   /**
    * Debug text can be split across frames, so it is buffered. Each complete line is printed with
    * DEBUG_PREFIX, and a remainder longer than DEBUG_PRTMAX is printed in 64-character pieces. For
    * example, 150 characters with no newline print as two 64-character lines, and 22 stay buffered
    * for the next debug frame.
    */
   private final void processDebug(String data)
      throws IOException
   {
      debugBuf.append(data);
      int s = debugBuf.indexOf("\n");
      while (s >= 0)
      {
         System.out.print(DEBUG_PREFIX + debugBuf.substring(0,s+1));
         debugBuf.delete(0, s+1);
         s = debugBuf.indexOf("\n");
      }
      
      while (debugBuf.length() > DEBUG_PRTMAX)
      {
         System.out.println(DEBUG_PREFIX + debugBuf.substring(0,DEBUG_PRTMAX));
         debugBuf.delete(0, DEBUG_PRTMAX);
      }
   }
  
   private final void init()
   {
      isAlive            = false;
      frameLenError      = 0; 
      rxCount            = 0;
   
      debugBuf           = new StringBuffer();
   }   
   
   public JenserRx(JenserComm comm)
   {
      init();
      this.comm = comm;
   }

   public static final int JSP_IDLE       = 0;
   public static final int JSP_PREAMBLE2  = 1;
   public static final int JSP_TYPE1      = 3;
   public static final int JSP_TYPE2      = 4;
   public static final int JSP_LENGTH1    = 5;
   public static final int JSP_LENGTH2    = 6;
   public static final int JSP_SEQNO      = 7;
   public static final int JSP_HDR_CRC    = 8;
   
   public static final int DEBUG_PRTMAX   = 64;
   public static final String DEBUG_PREFIX = "//\t";
   
   JenserComm              comm;
   InputStream             in;
   /**
    * volatile so that setAlive(false) from another thread is seen by the run loop, which exits
    * after its current read returns.
    */
   volatile boolean        isAlive;
   private int type;
   private int frameLen;
   /**
    * Current parser state, one of the JSP_ constants above; only run and resetToIdle change it.
    */
   private int state;
   /**
    * Counts short block reads only and is reported as the interface's rx error count.
    */
   private int frameLenError; 
   /**
    * Counts frames that passed both CRC checks and were dispatched.
    */
   private int rxCount;
   
   
   
   StringBuffer            debugBuf;

}
