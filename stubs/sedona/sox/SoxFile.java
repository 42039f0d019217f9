// Stand-in for the device framework's sedona.sox.SoxFile: the local end of a file transfer (a Buf or a file).
package sedona.sox;

import java.io.File;
import java.io.IOException;

import sedona.Buf;
import sedona.util.FileUtil;

public abstract class SoxFile
{
  public static SoxFile make(Buf buf)
  {
    return new BufFile(buf);
  }

  public static SoxFile make(File file)
  {
    return new LocalFile(file);
  }

  /** The whole content. */
  public abstract byte[] read() throws IOException;

  /** Replace the whole content. */
  public abstract void write(byte[] b) throws IOException;

  static class BufFile
    extends SoxFile
  {
    BufFile(Buf buf) { this.buf = buf; }

    public byte[] read() { return buf.trim(); }

    public void write(byte[] b)
    {
      buf.clear();
      buf.write(b, 0, b.length);
      buf.seek(0);
    }

    final Buf buf;
  }

  static class LocalFile
    extends SoxFile
  {
    LocalFile(File file) { this.file = file; }

    public byte[] read() throws IOException
    {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      java.io.InputStream in = new java.io.FileInputStream(file);
      try { FileUtil.pipe(in, out); } finally { in.close(); }
      return out.toByteArray();
    }

    public void write(byte[] b) throws IOException
    {
      java.io.OutputStream out = new java.io.FileOutputStream(file);
      try { out.write(b); } finally { out.close(); }
    }

    final File file;
  }
}
