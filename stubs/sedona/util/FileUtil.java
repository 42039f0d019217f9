// Stand-in for the device framework's sedona.util.FileUtil: stream piping and file name parts.
package sedona.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil
{
  /** Copy everything from in to out; neither is closed. */
  public static void pipe(InputStream in, OutputStream out)
    throws IOException
  {
    byte[] b = new byte[4096];
    for (int n; (n = in.read(b)) >= 0; )
      out.write(b, 0, n);
  }

  /** The name without its last extension: "app.sax" gives "app". */
  public static String getBase(String name)
  {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** The last extension without the dot, or null. */
  public static String getExtension(String name)
  {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot+1);
  }
}
