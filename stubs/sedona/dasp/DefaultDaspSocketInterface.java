// Stand-in for the device framework's sedona.dasp.DefaultDaspSocketInterface: a DaspSocketInterface over one UDP socket.
package sedona.dasp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * DefaultDaspSocketInterface binds one UDP socket; port -1 means any free port.
 */
public class DefaultDaspSocketInterface
  extends DaspSocketInterface
{
  public DefaultDaspSocketInterface(int port)
    throws IOException
  {
    this(port, null);
  }

  /**
   * Bind to the given local address (null for every address).
   */
  public DefaultDaspSocketInterface(int port, InetAddress bindAddr)
    throws IOException
  {
    sock = new DatagramSocket(new InetSocketAddress(bindAddr, port < 0 ? 0 : port));
    sock.setBroadcast(true);
  }

  public boolean isOpen() { return !sock.isClosed(); }

  public boolean routes(InetAddress addr, int port) { return true; }

  public void send(DatagramPacket p) throws IOException { sock.send(p); }

  protected void receive(DatagramPacket p) throws IOException { sock.receive(p); }

  public void close() throws IOException { sock.close(); }

  /**
   * The local UDP port.
   */
  public int port() { return sock.getLocalPort(); }

  public String toString() { return "udp:" + sock.getLocalSocketAddress(); }

  private final DatagramSocket sock;
}
