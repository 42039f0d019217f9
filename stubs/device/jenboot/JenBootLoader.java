// Stand-in for a Jennic radio chip's ROM serial boot loader: an in-memory flash that answers each request frame (LEN, TYPE, payload, CHK) with one reply frame.
package device.jenboot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

public class JenBootLoader
{
  /** A 512 KiB flash of 8 sectors of 64 KiB, flash id 0x12/0x12, erased. */
  public JenBootLoader() { this(0x12, 0x12, 65536, 8); }

  public JenBootLoader(int mfr, int id, int sectorSize, int sectors)
  {
    this.mfr = mfr; this.id = id; this.sectorSize = sectorSize;
    flash = new byte[sectorSize * sectors];
    java.util.Arrays.fill(flash, (byte)0xff);
  }

  /** What the host reads: the reply frames, in order. */
  public InputStream getInputStream() { return in; }

  /** What the host writes: request frames, one byte at a time or in blocks. */
  public OutputStream getOutputStream() { return out; }

  /** The line speed the host set; bytes sent at any speed but 38400 arrive as noise and are dropped. */
  public void setBaud(int baud) { this.baud = baud; }

  synchronized void receive(int b)
  {
    if (baud != 38400) return;
    rx.write(b);
    byte[] f = rx.toByteArray();
    if (f.length == 0 || (f[0] & 0xff) + 1 > f.length) return;
    rx.reset();
    if (f.length < 3) return;
    int chk = 0;
    for (int i=0; i<f.length-1; i++) chk ^= f[i];
    int type = f[1] & 0xff;
    if ((byte)chk != f[f.length-1]) { reply(type+1, STATUS_CRC_ERROR, null); return; }
    int addr = f.length >= 7 ? (f[2]&0xff) | (f[3]&0xff)<<8 | (f[4]&0xff)<<16 | (f[5]&0xff)<<24 : -1;
    switch (type)
    {
      case 0x25: reply(type+1, 0, new byte[] { (byte)mfr, (byte)id }); break;
      case 0x2C: case 0x0F: reply(type+1, 0, null); break;
      case 0x07: java.util.Arrays.fill(flash, (byte)0xff); reply(type+1, 0, null); break;
      case 0x0D:
        int s = f[2] & 0xff;
        if ((s+1) * sectorSize > flash.length) { reply(type+1, STATUS_ASSERT_FAIL, null); break; }
        java.util.Arrays.fill(flash, s*sectorSize, (s+1)*sectorSize, (byte)0xff);
        reply(type+1, 0, null);
        break;
      case 0x09:
        int n = f.length - 7;
        if (addr < 0 || addr + n > flash.length) { reply(type+1, STATUS_WRITE_FAIL, null); break; }
        for (int i=0; i<n; i++) flash[addr+i] &= f[6+i];   // programming only clears bits
        reply(type+1, 0, null);
        break;
      case 0x0B:
        int len = f[6] & 0xff;
        if (addr < 0 || addr + len > flash.length) { reply(type+1, STATUS_READ_FAIL, null); break; }
        byte[] data = new byte[len];
        System.arraycopy(flash, addr, data, 0, len);
        reply(type+1, 0, data);
        break;
      case 0x21: runAddress = addr; reply(type+1, 0, null); break;
      default: reply(type+1, STATUS_NOT_SUPPORTED, null);
    }
  }

  private synchronized void reply(int type, int status, byte[] data)
  {
    int n = data == null ? 0 : data.length;
    int len = n + 3, chk = len ^ type ^ status;
    tx.add(Integer.valueOf(len)); tx.add(Integer.valueOf(type & 0xff)); tx.add(Integer.valueOf(status & 0xff));
    for (int i=0; i<n; i++) { tx.add(Integer.valueOf(data[i] & 0xff)); chk ^= data[i]; }
    tx.add(Integer.valueOf(chk & 0xff));
    notifyAll();
  }

  private final InputStream in = new InputStream()
  {
    public int available() { synchronized (JenBootLoader.this) { return tx.size(); } }
    public int read() throws IOException
    {
      synchronized (JenBootLoader.this)
      {
        try { while (tx.isEmpty()) JenBootLoader.this.wait(); }
        catch (InterruptedException e) { throw new java.io.InterruptedIOException(); }
        return ((Integer)tx.removeFirst()).intValue();
      }
    }
    public int read(byte[] b, int off, int len) throws IOException
    {
      if (len == 0) return 0;
      b[off] = (byte)read();
      int n = 1;
      synchronized (JenBootLoader.this) { while (n < len && !tx.isEmpty()) b[off + n++] = (byte)read(); }
      return n;
    }
  };

  private final OutputStream out = new OutputStream()
  {
    public void write(int b) { receive(b & 0xff); }
  };

  static final int STATUS_NOT_SUPPORTED = 0xff, STATUS_WRITE_FAIL = 0xfe, STATUS_CRC_ERROR = 0xfc;
  static final int STATUS_ASSERT_FAIL = 0xfb, STATUS_READ_FAIL = 0xf9;

  /** The flash contents. */
  public final byte[] flash;
  /** The address of the last RUN request, or -1. */
  public volatile int runAddress = -1;
  private final int mfr, id, sectorSize;
  private int baud = 38400;
  private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
  private final LinkedList tx = new LinkedList();
}
