// Stand-in for the host's javax.baja.file.BFileSystem: the local disk as a file space; a file's object comes from its registered file type (def "fileType.<ext>").
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

public class BFileSystem
  extends BFileSpace
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  private BFileSystem() { super("file"); }

  public BOrd getAbsoluteOrd() { return BOrd.make("local:"); }

  /** "/x" is absolute; "!x" and "^x" (and a plain relative path) start at the baja home (-Dbaja.home, else the working dir). */
  public File pathToLocalFile(FilePath path)
  {
    String root = path.getRoot();
    String rest = path.getBody().substring(root.length());
    if (root.equals("/")) return new File(path.getBody());
    return new File(System.getProperty("baja.home", System.getProperty("user.dir")), rest);
  }

  public BOrd localFileToOrd(File f) { return BOrd.make("local:|" + localFileToPath(f)); }

  public FilePath localFileToPath(File f) { return new FilePath(f.getAbsolutePath().replace(File.separatorChar, '/')); }

  /** One file object per local file, kept while its kind (file type or directory) stays the same. */
  public synchronized BIFile findFile(FilePath path)
  {
    File f = pathToLocalFile(path);
    if (!f.exists()) return null;
    String key = f.getAbsolutePath();
    BIFile file = (BIFile)cache.get(key);
    Class cls = classFor(f);
    if (file == null || file.getClass() != cls)
    {
      try { file = (BIFile)cls.getConstructor(new Class[] { BIFileStore.class }).newInstance(new Object[] { new BLocalFileStore(this, path, f) }); }
      catch (Exception e) { throw new IllegalStateException("Cannot make file type " + cls.getName(), e); }
      cache.put(key, file);
    }
    return file;
  }

  private Class classFor(File f)
  {
    if (f.isDirectory()) return BDirectory.class;
    String ext = FileUtil.getExtension(f.getName());
    String[] defs = ext == null ? new String[0] : Sys.getRegistry().getDefs("fileType." + ext);
    return defs.length > 0 ? Sys.getRegistry().classOf(defs[0]) : BDataFile.class;
  }

  public BIFile makeDir(FilePath path, Context cx)
    throws IOException
  {
    File f = pathToLocalFile(path);
    if (!f.isDirectory() && !f.mkdirs()) throw new IOException("Cannot make dir " + f);
    return findFile(path);
  }

  protected File localFile(FilePath path) { return pathToLocalFile(path); }

  public void delete(FilePath path, Context cx)
    throws IOException
  {
    super.delete(path, cx);
    cache.remove(pathToLocalFile(path).getAbsolutePath());
  }

  private final HashMap cache = new HashMap();
}
