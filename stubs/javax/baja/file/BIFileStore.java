// Stand-in for the host's javax.baja.file.BIFileStore: where a file's bytes live.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInterface;

/**
 * Declares what BLocalFileStore answers from a java.io.File; BAbstractFile forwards its calls
 * here.
 */
public interface BIFileStore
  extends BInterface
{
  public BFileSpace getFileSpace();
  public FilePath getFilePath();
  public String getFileName();
  public String getExtension();
  public boolean isDirectory();
  public boolean isReadonly();
  public long getSize();
  public BAbsTime getLastModified();
  public void setLastModified(BAbsTime t) throws IOException;
  public InputStream getInputStream() throws IOException;
  public OutputStream getOutputStream() throws IOException;
}
