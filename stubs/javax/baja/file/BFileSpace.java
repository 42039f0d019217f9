// Stand-in for the host's javax.baja.file.BFileSpace: a space of files named by FilePath.
package javax.baja.file;

import java.io.IOException;

import javax.baja.space.BSpace;
import javax.baja.sys.Context;

public abstract class BFileSpace
  extends BSpace
{
  protected BFileSpace(String name) { super(name, null); }

  /** The file at that path; null when there is none. */
  public abstract BIFile findFile(FilePath path);
  public abstract BIFile[] getChildren(BIFile dir);
  public abstract BIFile makeFile(FilePath path, Context cx) throws IOException;
  public abstract BIFile makeDir(FilePath path, Context cx) throws IOException;
  public abstract void delete(FilePath path, Context cx) throws IOException;

  public BIFile makeFile(FilePath path) throws IOException { return makeFile(path, null); }
  public BIFile makeDir(FilePath path) throws IOException { return makeDir(path, null); }
  public void delete(FilePath path) throws IOException { delete(path, null); }
}
