// Stand-in for the host's javax.baja.file.BDirectory: a directory of a file space.
package javax.baja.file;

public class BDirectory
  extends BAbstractFile
{
  public BDirectory() {}
  public BDirectory(BIFileStore store) { super(store); }

  public BIFile[] listFiles() { return getFileSpace().getChildren(this); }
}
