// Stand-in for the host's javax.baja.file.BFileSpace: a space of files named by FilePath.
package javax.baja.file;

import java.io.File;
import java.io.IOException;

import javax.baja.space.BSpace;
import javax.baja.sys.Context;

public abstract class BFileSpace
  extends BSpace
{
  protected BFileSpace(String name) { super(name, null); }

  /** The file at that path; null when there is none. */
  public abstract BIFile findFile(FilePath path);
  public abstract BIFile makeDir(FilePath path, Context cx) throws IOException;

  /** The file on this machine's disk that holds the file at that path. */
  protected abstract File localFile(FilePath path);

  public BIFile[] getChildren(BIFile dir)
  {
    String[] names = localFile(dir.getFilePath()).list();
    if (names == null) return new BIFile[0];
    java.util.Arrays.sort(names);
    BIFile[] r = new BIFile[names.length];
    for (int i=0; i<names.length; ++i) r[i] = findFile(dir.getFilePath().merge(names[i]));
    return r;
  }

  public BIFile makeFile(FilePath path, Context cx)
    throws IOException
  {
    File f = localFile(path);
    if (f.getParentFile() != null) f.getParentFile().mkdirs();
    if (!f.exists() && !f.createNewFile()) throw new IOException("Cannot make file " + f);
    return findFile(path);
  }

  public void delete(FilePath path, Context cx)
    throws IOException
  {
    delete(localFile(path));
  }

  private static void delete(File f)
    throws IOException
  {
    File[] kids = f.listFiles();
    for (int i=0; kids != null && i<kids.length; ++i) delete(kids[i]);
    if (f.exists() && !f.delete()) throw new IOException("Cannot delete " + f);
  }

  public BIFile makeFile(FilePath path) throws IOException { return makeFile(path, null); }
  public BIFile makeDir(FilePath path) throws IOException { return makeDir(path, null); }
  public void delete(FilePath path) throws IOException { delete(path, null); }
}
