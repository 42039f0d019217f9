// Stand-in for the device framework's sedona.Buf: a growable big-endian byte buffer with one position for reads and writes.
package sedona;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Buf
  extends Value
{
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public Buf()
  {
    this.bytes = new byte[64];
  }

  /** Wrap the given bytes; size is their length and the position 0. */
  public Buf(byte[] bytes)
  {
    this.bytes = bytes;
    this.size = bytes.length;
  }

  /** Parse the form written by toString: "0x[" hex digits "]". */
  public static Buf fromString(String s)
  {
    s = s.trim();
    if (!s.startsWith("0x[") || !s.endsWith("]"))
      throw new IllegalArgumentException("Invalid buf: " + s);
    String hex = s.substring(3, s.length()-1);
    if (hex.length() % 2 != 0)
      throw new IllegalArgumentException("Invalid buf: " + s);
    byte[] b = new byte[hex.length()/2];
    for (int i=0; i<b.length; ++i)
      b[i] = (byte)Integer.parseInt(hex.substring(2*i, 2*i+2), 16);
    return new Buf(b);
  }

////////////////////////////////////////////////////////////////
// Value
////////////////////////////////////////////////////////////////

  public int typeId() { return bufId; }

  public void encodeBinary(Buf out)
  {
    out.u2(size);
    out.write(bytes, 0, size);
  }

  public String encodeString() { return toString(); }

  /** The whole content (not only from the position) as "0x[hex]". */
  public String toString()
  {
    StringBuffer s = new StringBuffer(size*2+4).append("0x[");
    for (int i=0; i<size; ++i)
    {
      s.append(HEX.charAt((bytes[i] >> 4) & 0xf)).append(HEX.charAt(bytes[i] & 0xf));
    }
    return s.append(']').toString();
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public int size() { return size; }
  public int pos() { return pos; }
  public int available() { return size - pos; }

  public void seek(int pos)
  {
    if (pos < 0 || pos > size) throw new IndexOutOfBoundsException("seek " + pos + " of " + size);
    this.pos = pos;
  }

  public void clear() { size = 0; pos = 0; }

  /** Copy of the content 0..size. */
  public byte[] trim()
  {
    byte[] r = new byte[size];
    System.arraycopy(bytes, 0, r, 0, size);
    return r;
  }

////////////////////////////////////////////////////////////////
// Write
////////////////////////////////////////////////////////////////

  public void u1(int v)
  {
    grow(1);
    bytes[pos++] = (byte)v;
    if (pos > size) size = pos;
  }

  public void u2(int v) { u1(v >> 8); u1(v); }

  public void i4(int v) { u2(v >>> 16); u2(v); }

  public void i8(long v) { i4((int)(v >>> 32)); i4((int)v); }

  /** u2 length then the UTF-8 bytes. */
  public void str(String s)
  {
    byte[] b = s.getBytes(StandardCharsets.UTF_8);
    u2(b.length);
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len)
  {
    grow(len);
    System.arraycopy(b, off, bytes, pos, len);
    pos += len;
    if (pos > size) size = pos;
  }

  private void grow(int n)
  {
    if (pos + n <= bytes.length) return;
    byte[] b = new byte[Math.max(bytes.length*2, pos+n+16)];
    System.arraycopy(bytes, 0, b, 0, size);
    bytes = b;
  }

////////////////////////////////////////////////////////////////
// Read
////////////////////////////////////////////////////////////////

  public int u1()
  {
    if (pos >= size) throw new IndexOutOfBoundsException("read past end " + size);
    return bytes[pos++] & 0xff;
  }

  public int u2() { return (u1() << 8) | u1(); }

  public int i4() { return (u2() << 16) | u2(); }

  public long i8() { return ((long)i4() << 32) | (i4() & 0xffffffffL); }

  public String str() { return new String(read(u2()), StandardCharsets.UTF_8); }

  public byte[] read(int len)
  {
    if (len > available()) throw new IndexOutOfBoundsException("read " + len + " of " + available());
    byte[] b = new byte[len];
    System.arraycopy(bytes, pos, b, 0, len);
    pos += len;
    return b;
  }

////////////////////////////////////////////////////////////////
// Streams
////////////////////////////////////////////////////////////////

  /** Reads from the position to the end, moving the position. */
  public InputStream getInputStream()
  {
    return new InputStream()
    {
      public int read()
      {
        return pos < size ? bytes[pos++] & 0xff : -1;
      }
      public int read(byte[] b, int off, int len)
      {
        if (len == 0) return 0;
        if (pos >= size) return -1;
        int n = Math.min(len, size - pos);
        System.arraycopy(bytes, pos, b, off, n);
        pos += n;
        return n;
      }
      public int available() { return size - pos; }
    };
  }

  /** Writes at the position, moving it. */
  public OutputStream getOutputStream()
  {
    return new OutputStream()
    {
      public void write(int b) { u1(b); }
      public void write(byte[] b, int off, int len) { Buf.this.write(b, off, len); }
    };
  }

  public byte[] bytes;
  public int size;
  public int pos;
  private static final String HEX = "0123456789abcdef";
}
