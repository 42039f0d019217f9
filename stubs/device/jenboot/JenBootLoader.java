// Stand-in for a Jennic radio chip's ROM serial boot loader: an in-memory flash that answers each request frame (LEN, TYPE, payload, CHK) with one reply frame.
package device.jenboot;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import com.tridium.platSerial.BSerialPortPlatformService;
import com.tridium.platSerial.SerialFarEnd;

public class JenBootLoader
  implements SerialFarEnd
{
  /** A 512 KiB flash of 8 sectors of 64 KiB, flash id 0x12/0x12, erased. */
  public JenBootLoader() { this(0x12, 0x12, 65536, 8); }

  public JenBootLoader(int mfr, int id, int sectorSize, int sectors)
  {
    this.mfr = mfr; this.id = id; this.sectorSize = sectorSize;
    flash = new byte[sectorSize * sectors];
    Arrays.fill(flash, (byte)0xff);
  }

  /** Reads request frames until the host closes the port; bytes sent at any speed but 38400 arrive as noise and are dropped. */
  public void serve(BSerialPortPlatformService.Port port, InputStream fromHost, OutputStream toHost)
    throws Exception
  {
    ByteArrayOutputStream rx = new ByteArrayOutputStream();
    for (int b; (b = fromHost.read()) >= 0; )
    {
      if (port.getBaudRate() != null && port.getBaudRate().getOrdinal() != 38400) continue;
      rx.write(b);
      byte[] f = rx.toByteArray();
      if ((f[0] & 0xff) + 1 > f.length) continue;
      rx.reset();
      if (f.length >= 3) toHost.write(answer(f));
    }
  }

  synchronized byte[] answer(byte[] f)
  {
    int chk = 0;
    for (int i=0; i<f.length-1; i++) chk ^= f[i];
    int type = f[1] & 0xff;
    if ((byte)chk != f[f.length-1]) return reply(type, STATUS_CRC_ERROR, null);
    int addr = f.length >= 7 ? (f[2]&0xff) | (f[3]&0xff)<<8 | (f[4]&0xff)<<16 | (f[5]&0xff)<<24 : -1;
    switch (type)
    {
      case 0x25: return reply(type, 0, new byte[] { (byte)mfr, (byte)id });   // READ_ID
      case 0x2C: case 0x0F: return reply(type, 0, null);                      // SELECT_FLASH_TYPE, WRITE_SR
      case 0x07: Arrays.fill(flash, (byte)0xff); return reply(type, 0, null); // BULK_ERASE
      case 0x0D:                                                              // SECTOR_ERASE
        int s = f[2] & 0xff;
        if ((s+1) * sectorSize > flash.length) return reply(type, STATUS_ASSERT_FAIL, null);
        Arrays.fill(flash, s*sectorSize, (s+1)*sectorSize, (byte)0xff);
        return reply(type, 0, null);
      case 0x09:                                                              // PROGRAM
        int n = f.length - 7;
        if (addr < 0 || addr + n > flash.length) return reply(type, STATUS_WRITE_FAIL, null);
        for (int i=0; i<n; i++) flash[addr+i] &= f[6+i];   // programming only clears bits
        return reply(type, 0, null);
      case 0x0B:                                                              // READ
        int len = f.length > 7 ? f[6] & 0xff : 0;
        if (addr < 0 || addr + len > flash.length) return reply(type, STATUS_READ_FAIL, null);
        return reply(type, 0, Arrays.copyOfRange(flash, addr, addr + len));
      // RUN only records the address, and this stub keeps answering frames afterwards, unlike a
      // real chip, which leaves its boot loader to run the code at that address.
      case 0x21: runAddress = addr; return reply(type, 0, null);              // RUN
      default: return reply(type, STATUS_NOT_SUPPORTED, null);
    }
  }

  /** LEN, TYPE+1, status, data, CHK. */
  private static byte[] reply(int type, int status, byte[] data)
  {
    int n = data == null ? 0 : data.length;
    byte[] r = new byte[n + 4];
    r[0] = (byte)(n + 3); r[1] = (byte)(type + 1); r[2] = (byte)status;
    if (n > 0) System.arraycopy(data, 0, r, 3, n);
    for (int i=0; i<r.length-1; i++) r[r.length-1] ^= r[i];
    return r;
  }

  static final int STATUS_NOT_SUPPORTED = 0xff, STATUS_WRITE_FAIL = 0xfe, STATUS_CRC_ERROR = 0xfc;
  static final int STATUS_ASSERT_FAIL = 0xfb, STATUS_READ_FAIL = 0xf9;

  /** The flash contents. */
  public final byte[] flash;
  /** The address of the last RUN request, or -1. */
  public volatile int runAddress = -1;
  private final int mfr, id, sectorSize;
}
