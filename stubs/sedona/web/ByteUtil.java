// Stand-in for the device framework's sedona.web.ByteUtil: a hex dump for traces.
package sedona.web;

import java.io.PrintWriter;

public final class ByteUtil
{
  /** 16 bytes a line: offset, hex bytes and printable ASCII. */
  public static void hexDump(PrintWriter out, byte[] b, int off, int len)
  {
    for (int line=0; line<len; line+=16)
    {
      StringBuffer hex = new StringBuffer(), asc = new StringBuffer();
      for (int i=line; i<line+16; ++i)
      {
        if (i >= len) { hex.append("   "); continue; }
        int v = b[off+i] & 0xff;
        hex.append(Integer.toHexString(v >> 4)).append(Integer.toHexString(v & 0xf)).append(' ');
        asc.append(v >= 0x20 && v < 0x7f ? (char)v : '.');
      }
      String pos = Integer.toHexString(line);
      out.println("0000".substring(Math.min(4, pos.length())) + pos + ": " + hex + " " + asc);
    }
    out.flush();
  }
}
