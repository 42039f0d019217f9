// Stand-in for the host's javax.baja.util.ByteArrayUtil: byte array helpers.
package javax.baja.util;

public final class ByteArrayUtil
{
  /** Prints the bytes to stdout, 16 a line as hex and text; nothing when len is not positive. */
  public static void hexDump(byte[] b, int off, int len)
  {
    StringBuffer s = new StringBuffer();
    for (int i=0; i<len; i+=16)
    {
      StringBuffer hex = new StringBuffer(), text = new StringBuffer();
      for (int j=i; j<i+16; ++j)
      {
        if (j >= len) { hex.append("   "); continue; }
        int v = b[off+j] & 0xFF;
        hex.append(Integer.toHexString(0x100 | v).substring(1)).append(' ');
        text.append(v >= 0x20 && v < 0x7F ? (char)v : '.');
      }
      s.append(Integer.toHexString(0x10000 | i).substring(1)).append(": ").append(hex).append(' ').append(text).append('\n');
    }
    System.out.print(s);
  }
}
