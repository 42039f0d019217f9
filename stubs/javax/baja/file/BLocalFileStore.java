// Stand-in for the host's javax.baja.file.BLocalFileStore: a file store on the local disk.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;

/**
 * Answers each query directly from the java.io.File given at construction; a missing file counts
 * as not read-only.
 */
public class BLocalFileStore
  extends BObject
  implements BIFileStore
{
  public BLocalFileStore(BFileSpace space, FilePath path, File file) { this.space = space; this.path = path; this.file = file; }

  public File getLocalFile() { return file; }
  public BFileSpace getFileSpace() { return space; }
  public FilePath getFilePath() { return path; }
  public String getFileName() { return file.getName(); }
  public String getExtension() { return FileUtil.getExtension(file.getName()); }
  public boolean isDirectory() { return file.isDirectory(); }
  public boolean isReadonly() { return file.exists() && !file.canWrite(); }
  public long getSize() { return file.length(); }
  public BAbsTime getLastModified() { return BAbsTime.make(file.lastModified()); }
  public void setLastModified(BAbsTime t) throws IOException { file.setLastModified(t.getMillis()); }
  public InputStream getInputStream() throws IOException { return new FileInputStream(file); }
  public OutputStream getOutputStream() throws IOException { return new FileOutputStream(file); }
  public String toString() { return file.getPath(); }

  private final BFileSpace space;
  private final FilePath path;
  private final File file;
}
