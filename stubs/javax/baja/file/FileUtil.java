// Stand-in for the host's javax.baja.file.FileUtil: file name parts and stream copy.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil
{
  /** The part after the last dot, without the dot; null when there is none. */
  public static String getExtension(String name)
  {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot+1);
  }

  /** The name without its extension. */
  public static String getBase(String name)
  {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** Copies in to out until in ends; neither stream is closed. */
  public static void pipe(InputStream in, OutputStream out)
    throws IOException
  {
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
  }
}
