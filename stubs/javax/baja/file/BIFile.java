// Stand-in for the host's javax.baja.file.BIFile: a file or directory of a file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInterface;

/**
 * Declares the file operations that BAbstractFile implements, mostly by forwarding them to its
 * store.
 */
public interface BIFile
  extends BInterface
{
  public BIFileStore getStore();
  public BFileSpace getFileSpace();
  public FilePath getFilePath();
  public String getFileName();
  public String getExtension();
  public boolean isDirectory();
  public boolean isReadonly();
  public long getSize();
  public BAbsTime getLastModified();
  public InputStream getInputStream() throws IOException;
  public OutputStream getOutputStream() throws IOException;
  public void delete() throws IOException;
  public BOrd getAbsoluteOrd();
}
