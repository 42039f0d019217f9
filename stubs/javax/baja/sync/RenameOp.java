// Stand-in for the host's javax.baja.sync.RenameOp: rename a dynamic property.
package javax.baja.sync;

import javax.baja.sys.BComponent;

public class RenameOp
  extends SyncOp
{
  public RenameOp(BComponent c, String oldName, String newName) { super('r', c); this.oldName = oldName; this.newName = newName; }

  public String getOldName() { return oldName; }
  public String getNewName() { return newName; }

  private final String oldName;
  private final String newName;
}
