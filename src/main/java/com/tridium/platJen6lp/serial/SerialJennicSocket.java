package com.tridium.platJen6lp.serial;

import com.tridium.platJen6lp.I6lpSocket;
import com.tridium.platJen6lp.JipDatagram;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.SocketException;

import javax.baja.util.Queue;
import javax.baja.util.QueueFullException;

/**
 * Per-port socket over the serial adapter; inbound datagrams are queued by the adapter and taken
 * by receive.
 */
public class SerialJennicSocket
   implements I6lpSocket
{
   public int getPort() { return port; }
   
   /**
    * Transmit a jip datagram.
    */
   public void send(DatagramPacket dp)
      throws IOException
   {
      if (!open)
         throw new SocketException("Port closed");
      
      jennicIface.send(port, dp);     
   }
   
   /**
    * Receive an inbound jip packet
    */
   public void receive(DatagramPacket dp)
      throws IOException
   {
      if (!open)
         throw new SocketException("Port closed");
      
      try
      {
         // Blocks until a datagram is queued or close() wakes it; an interrupt is turned into an
         // InterruptedIOException.
         Object o = rxQ.dequeue(-1);
         // the socket was closed while waiting: wake the next waiting receive too
         if (!open) { rxQ.enqueue(o); throw new SocketException("Port closed"); }
         ((JipDatagram)o).copyTo(dp);
      }
      catch (InterruptedException ex)
      {
         throw new InterruptedIOException();
      }   
   }
   
   /**
    * Marks the socket closed before clearing the queue and unregistering the port, so later send
    * and receive calls throw; a receive blocked on the queue is woken and throws too.
    */
   public void close()
   {
      open = false;
      rxQ.clear();
      rxQ.enqueue(this);
      jennicIface.removeSocket(port);
   }
   
   void rxDatagram(JipDatagram p)
   {
      try
      {
         // When the queue is full the datagram is dropped after printing the exception.
         rxQ.enqueue(p);
      }
      catch (QueueFullException e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Every diagInterval (5000 ms) reports the adapter's tx and rx counts since the last report;
    * for example 50 messages over 5.0 s gives 10.0 / sec.
    */
   private final void diagCount()
   {
      long now = System.currentTimeMillis();
      long elapsed = now - lastDiagTime;
      float elapsedSecs = (float)(elapsed / 1000.0);
      if (elapsed > diagInterval)
      {
         int txCount = jennicIface.getTxCount();
         int rxCount = jennicIface.getRxCount();
         int lastTxd = (txCount - lastTxCount);
         int lastRxd = (rxCount - lastRxCount);
         StringBuffer buf = new StringBuffer();
         buf.append("Jenser socket stats (over last " + elapsedSecs + " secs):\n");
         buf.append("  txMsgs  = " + lastTxd + "\n");
         buf.append("  rxMsgs  = " + lastRxd + "\n");
         buf.append("  txRate  = " + lastTxd / elapsedSecs + " / sec\n");
         buf.append("  rxRate  = " + lastRxd / elapsedSecs + " / sec\n");
         
         jennicIface.getLog().trace(buf.toString());
         System.out.println(buf.toString());
         lastTxCount = txCount;
         lastRxCount = rxCount;
         lastDiagTime = now;
      }
   }
   
   private final void init()
   {
      // Zero makes the first call report right away, with counts measured from zero.
      lastDiagTime      = 0;
      diagInterval      = 5000;
      lastTxCount       = 0; 
      lastRxCount       = 0;
   }   
   
   
   SerialJennicSocket(int port, BSerialJen6lpAdapter jenIface)
   {
      init();
      this.port      = port;
      this.jennicIface    = jenIface;
      this.open      = true;
      rxQ            = new Queue();
   }
   
   
   long lastDiagTime; 
   long diagInterval;
   int lastTxCount;
   int lastRxCount;   
   
   private int port;
   boolean open;
   BSerialJen6lpAdapter jennicIface;
   Queue rxQ;
   
   
   
}
