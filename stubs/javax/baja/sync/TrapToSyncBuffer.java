// Stand-in for the host's javax.baja.sync.TrapToSyncBuffer: a space's trap; edits of its components go to the buffer it gives.
package javax.baja.sync;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public abstract class TrapToSyncBuffer
{
  public abstract SyncBuffer getBuffer();

  public BValue invoke(BComponent c, Action action, BValue arg, Context cx) { return null; }
}
