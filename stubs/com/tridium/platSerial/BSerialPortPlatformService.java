// Stand-in for the host's com.tridium.platSerial.BSerialPortPlatformService: the serial service; a port's far end is a device stand-in chosen by a setting.
package com.tridium.platSerial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import com.tridium.platform.BPlatformService;

import javax.baja.serial.BISerialPort;
import javax.baja.serial.BISerialService;
import javax.baja.serial.BSerialBaudRate;
import javax.baja.serial.BSerialDataBits;
import javax.baja.serial.BSerialFlowControlMode;
import javax.baja.serial.BSerialParity;
import javax.baja.serial.BSerialStopBits;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Type;

public class BSerialPortPlatformService
  extends BPlatformService
  implements BISerialService
{
  public Type[] getServiceTypes() { return new Type[] { BISerialService.TYPE }; }

  public void loadPlatformServiceProperties() {}

  public void checkPropertiesLoaded() {}

  /**
   * The far end is the device plugged in under that port name, else a new instance of the class named
   * by the system property serial.farEnd.<osPortName>, else by serial.farEnd; with none the port does not exist.
   */
  public BISerialPort openPort(String osPortName, String ownerName)
  {
    SerialFarEnd dev;
    synchronized (plugged) { dev = (SerialFarEnd)plugged.get(osPortName); }
    String cls = System.getProperty("serial.farEnd." + osPortName, System.getProperty("serial.farEnd"));
    try
    {
      if (dev == null && cls != null) dev = (SerialFarEnd)Class.forName(cls).newInstance();
    }
    catch (Exception e) { throw new BajaRuntimeException("Cannot make serial device " + cls, e); }
    if (dev == null) throw new BajaRuntimeException("No such serial port: " + osPortName);
    return new Port(osPortName, ownerName, dev);
  }

  /** Plugs a device in at that port name (null unplugs it). */
  public static void plug(String osPortName, SerialFarEnd dev)
  {
    synchronized (plugged) { if (dev == null) plugged.remove(osPortName); else plugged.put(osPortName, dev); }
  }

  private static final HashMap plugged = new HashMap();

////////////////////////////////////////////////////////////////
// Port
////////////////////////////////////////////////////////////////

  /** An open port: the host's streams and the far end's streams meet in two byte queues. */
  public static final class Port
    implements BISerialPort
  {
    Port(String name, String owner, final SerialFarEnd dev)
    {
      this.name = name;
      final InputStream devIn = new In(toDev, true);
      final OutputStream devOut = new Out(toHost);
      Thread t = new Thread("serialFarEnd:" + name)
      {
        public void run()
        {
          try { dev.serve(Port.this, devIn, devOut); }
          catch (Exception e) { if (!closed) e.printStackTrace(); }
        }
      };
      t.setDaemon(true);
      t.start();
    }

    public String getOsPortName() { return name; }
    public BSerialBaudRate getBaudRate() { return baud; }
    public boolean isClosed() { return closed; }

    /**
     * This stub keeps only the baud rate and ignores data bits, stop bits and parity, which a real
     * serial port applies to the line.
     */
    public void setSerialPortParams(BSerialBaudRate baud, BSerialDataBits dataBits, BSerialStopBits stopBits, BSerialParity parity)
    {
      this.baud = baud;
    }

    /**
     * Flow control is ignored in this stub; a real port applies it.
     */
    public void setFlowControlMode(BSerialFlowControlMode mode) {}
    public void enableReceiveTimeout(int ms) { timeout = ms; }
    public void disableReceiveTimeout() { timeout = 0; }
    public void enableReceiveThreshold(int count) { threshold = count; }
    public InputStream getInputStream() { return hostIn; }
    public OutputStream getOutputStream() { return hostOut; }

    public void close()
    {
      closed = true;
      toHost.close();
      toDev.close();
    }

    private final String name;
    private BSerialBaudRate baud;
    private volatile boolean closed;
    volatile int timeout;
    volatile int threshold = 1;
    private final Fifo toDev = new Fifo();
    private final Fifo toHost = new Fifo();
    private final InputStream hostIn = new In(toHost, false);
    private final OutputStream hostOut = new Out(toDev);

    /** A read end: the host's honours the port's timeout and threshold, the far end's blocks. */
    final class In
      extends InputStream
    {
      In(Fifo f, boolean dev) { this.f = f; this.dev = dev; }
      public int read() throws IOException
      {
        byte[] b = new byte[1];
        return f.take(b, 0, 1, 1, dev ? 0 : timeout) == 1 ? b[0] & 0xFF : -1;
      }
      public int read(byte[] b, int off, int len) throws IOException { return f.take(b, off, len, dev ? 1 : threshold, dev ? 0 : timeout); }
      public int available() { return f.available(); }
      public void close() { if (!dev) Port.this.close(); }
      private final Fifo f;
      private final boolean dev;
    }
  }

  /** A write end: bytes are there for the reader at once. */
  static final class Out
    extends OutputStream
  {
    Out(Fifo f) { this.f = f; }
    public void write(int b) throws IOException { f.put(new byte[] { (byte)b }, 0, 1); }
    public void write(byte[] b, int off, int len) throws IOException { f.put(b, off, len); }
    private final Fifo f;
  }

  /** A growing byte queue between one writer and one reader. */
  static final class Fifo
  {
    synchronized void put(byte[] b, int off, int len) throws IOException
    {
      if (closed) throw new IOException("Serial port closed");
      if (count + len > data.length)
      {
        byte[] n = new byte[Math.max(data.length * 2, count + len)];
        for (int i=0; i<count; ++i) n[i] = data[(head + i) % data.length];
        data = n;
        head = 0;
      }
      for (int i=0; i<len; ++i) data[(head + count + i) % data.length] = b[off + i];
      count += len;
      notifyAll();
    }

    /** Waits (ms, 0 = no limit) for min bytes (at most len) then takes up to len; 0 on timeout, -1 once closed and empty. */
    synchronized int take(byte[] b, int off, int len, int min, long ms)
    {
      if (len == 0) return 0;
      long end = System.currentTimeMillis() + ms;
      while (count < Math.min(Math.max(min, 1), len) && !closed)
      {
        long left = ms > 0 ? end - System.currentTimeMillis() : 0;
        if (ms > 0 && left <= 0) break;
        try { wait(left); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
      }
      if (count == 0) return closed ? -1 : 0;
      int n = Math.min(len, count);
      for (int i=0; i<n; ++i) b[off + i] = data[(head + i) % data.length];
      head = (head + n) % data.length;
      count -= n;
      return n;
    }

    synchronized int available() { return count; }

    synchronized void close() { closed = true; notifyAll(); }

    private byte[] data = new byte[256];
    private int head, count;
    private boolean closed;
  }
}
