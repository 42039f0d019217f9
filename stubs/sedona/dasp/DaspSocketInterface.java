// Stand-in for the device framework's sedona.dasp.DaspSocketInterface: one network way in and out of a DaspSocket.
package sedona.dasp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * A DaspSocketInterface sends packets and, once started, runs a reader
 * that receives packets and feeds them to its DaspSocket.
 */
public abstract class DaspSocketInterface
{
  public DaspSocketInterface()
  {
  }

  public abstract boolean isOpen();

  /**
   * Can this interface reach the address?
   */
  public abstract boolean routes(InetAddress addr, int port);

  public abstract void send(DatagramPacket p) throws IOException;

  /**
   * Receive the next packet; only the reader calls this.
   */
  protected abstract void receive(DatagramPacket p) throws IOException;

  public abstract void close() throws IOException;

  /**
   * Start the reader that feeds received packets to the socket.
   */
  public final synchronized void start(DaspSocket socket)
  {
    if (reader != null) return;
    this.socket = socket;
    reader = new Reader();
    reader.start();
  }

  /**
   * Stop the reader and close the interface.
   */
  public final void stop()
  {
    Reader r;
    synchronized (this)
    {
      r = reader;
      reader = null;
    }
    try { close(); } catch (IOException e) {}
    if (r != null) r.interrupt();
  }

  public final DaspSocket socket()
  {
    return socket;
  }

  class Reader
    extends Thread
  {
    Reader()
    {
      super("DaspSocketInterface:" + DaspSocketInterface.this);
      setDaemon(true);
    }

    public void run()
    {
      while (reader == this)
      {
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        try
        {
          receive(p);
          // an interface without a socket returns without filling the packet
          if (p.getAddress() == null)
          {
            Thread.sleep(100);
            continue;
          }
          socket.received(DaspSocketInterface.this, p);
        }
        catch (InterruptedException e)
        {
          return;
        }
        catch (Exception e)
        {
          if (reader != this || !isOpen()) return;
          try { Thread.sleep(10); } catch (InterruptedException ie) { return; }
        }
      }
    }
  }

  private volatile Reader reader;
  private DaspSocket socket;
}
