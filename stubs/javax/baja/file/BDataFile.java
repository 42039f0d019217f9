// Stand-in for the host's javax.baja.file.BDataFile: a plain file with no registered file type.
package javax.baja.file;

public class BDataFile
  extends BAbstractFile
{
  public BDataFile() {}
  public BDataFile(BIFileStore store) { super(store); }
}
