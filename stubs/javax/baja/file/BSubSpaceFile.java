// Stand-in for the host's javax.baja.file.BSubSpaceFile: a file that opens into a space of its own; open, save and close go to the subclass's do* hooks.
package javax.baja.file;

import javax.baja.log.Log;
import javax.baja.space.BSpace;

public abstract class BSubSpaceFile
  extends BAbstractFile
{
  public BSubSpaceFile() {}
  public BSubSpaceFile(BIFileStore store) { super(store); }

  public BSpace getSubSpace() { return space; }
  public boolean isOpen() { return space != null; }
  public boolean isModified() { return false; }

  /** The open space, opened through doOpen on first use. */
  public synchronized BSpace open()
  {
    if (space == null) space = doOpen();
    return space;
  }

  public synchronized void save()
    throws Exception
  {
    if (space != null) doSave();
  }

  public synchronized void close()
  {
    if (space == null) return;
    doClose();
    space = null;
  }

  protected abstract BSpace doOpen();
  protected void doSave() throws Exception {}
  protected void doClose() {}

  protected static final Log log = Log.getLog("sys.file");
  private BSpace space;
}
