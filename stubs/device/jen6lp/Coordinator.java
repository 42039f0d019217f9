// Stand-in for a Jennic 6LoWPAN coordinator on a serial line: decodes the host's jenser frames and answers them (set -Dserial.farEnd=device.jen6lp.Coordinator, or plug an instance).
package device.jen6lp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.tridium.platSerial.BSerialPortPlatformService;
import com.tridium.platSerial.SerialFarEnd;

/**
 * Frames both ways: 55 FF | 00 type | len(2) | seq | ~hdrCrc8 | data | ~crc16 (low byte first).
 * Answers: IPv6/UDP datagram (type 6) echoed from the addressed node (addresses and ports swapped);
 * 802.15.4 frame (type 3) looped back as a received frame (type 8); control message (type 9)
 * acknowledged with a control reply holding the request's bytes. Frames failing a check are dropped.
 * send/sendRaw let a run push frames of its own (debug text 4, unsolicited control 10, ICMPv6...).
 */
public class Coordinator
  implements SerialFarEnd
{
  public void serve(BSerialPortPlatformService.Port port, InputStream in, OutputStream out)
    throws Exception
  {
    synchronized (this) { this.out = out; notifyAll(); }
    while (true)
    {
      int b = in.read();
      if (b < 0) return;
      if (b != 0x55 || in.read() != 0xFF) continue;
      byte[] hdr = new byte[6];
      if (!readFully(in, hdr)) return;
      int crc = 0xFF;
      for (int i=0; i<6; ++i) crc = crc8(crc, hdr[i]);
      if (crc != 0x55) { dropped++; continue; }
      int type = ((hdr[0] & 0xFF) << 8) | (hdr[1] & 0xFF);
      byte[] data = new byte[((hdr[2] & 0xFF) << 8) | (hdr[3] & 0xFF)];
      byte[] tail = new byte[2];
      if (!readFully(in, data) || !readFully(in, tail)) return;
      int dc = crc16(0xFFFF, data, data.length) ^ 0xFFFF;
      if (dc != ((tail[0] & 0xFF) | ((tail[1] & 0xFF) << 8))) { dropped++; continue; }
      received++;
      answer(type, data);
    }
  }

  private void answer(int type, byte[] data)
    throws IOException
  {
    // Nothing goes out over a radio here: a real coordinator passes these frames on to its
    // network, while this stub answers them itself by looping them back.
    if (type == 3) send(8, data);
    else if (type == 9) send(9, data);
    else if (type == 6 && data.length >= 48 && (data[6] & 0xFF) == 17)
    {
      byte[] r = (byte[])data.clone();
      System.arraycopy(data, 24, r, 8, 16);    // source <- destination
      System.arraycopy(data, 8, r, 24, 16);    // destination <- source
      System.arraycopy(data, 42, r, 40, 2);    // source port <- destination port
      System.arraycopy(data, 40, r, 42, 2);    // destination port <- source port
      send(6, r);
    }
  }

  /** Sends one well-formed frame to the host. */
  public void send(int type, byte[] data)
    throws IOException
  {
    byte[] f = new byte[10 + data.length];
    f[0] = 0x55; f[1] = (byte)0xFF;
    f[2] = (byte)(type >> 8); f[3] = (byte)type;
    f[4] = (byte)(data.length >> 8); f[5] = (byte)data.length;
    f[6] = (byte)++seq;
    int crc = 0xFF;
    for (int i=2; i<7; ++i) crc = crc8(crc, f[i]);
    f[7] = (byte)~crc;
    System.arraycopy(data, 0, f, 8, data.length);
    int dc = crc16(0xFFFF, data, data.length) ^ 0xFFFF;
    f[8 + data.length] = (byte)dc;
    f[9 + data.length] = (byte)(dc >> 8);
    sendRaw(f);
  }

  /** Sends bytes to the host as they are. */
  public synchronized void sendRaw(byte[] bytes)
    throws IOException
  {
    long end = System.currentTimeMillis() + 5000;
    while (out == null && System.currentTimeMillis() < end)
      try { wait(100); } catch (InterruptedException e) { throw new IOException(e.toString()); }
    if (out == null) throw new IOException("Port not open");
    out.write(bytes);
  }

  /** The header check: the byte folded in shifted by 0..7; bit 8 of the sum becomes bit 0. */
  static int crc8(int crc, int b)
  {
    int x = (crc ^ b) & 0xFF, r = 0;
    for (int i=0; i<8; ++i) r ^= x << i;
    return (r & 0xFE) | ((r >> 8) & 1);
  }

  /** CRC-16/X.25 register (reflected polynomial 0x8408), not inverted. */
  static int crc16(int crc, byte[] b, int len)
  {
    for (int i=0; i<len; ++i)
    {
      crc ^= b[i] & 0xFF;
      for (int j=0; j<8; ++j) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
    }
    return crc;
  }

  private static boolean readFully(InputStream in, byte[] b)
    throws IOException
  {
    for (int n=0; n<b.length; )
    {
      int r = in.read(b, n, b.length - n);
      if (r < 0) return false;
      n += r;
    }
    return true;
  }

  /** Frames taken and frames dropped for a failed check. */
  public volatile int received, dropped;
  private OutputStream out;
  private int seq;
}
