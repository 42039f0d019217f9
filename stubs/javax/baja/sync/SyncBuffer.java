// Stand-in for the host's javax.baja.sync.SyncBuffer: collects sync ops.
package javax.baja.sync;

import java.util.ArrayList;

import javax.baja.sys.BasicContext;

public class SyncBuffer
  extends BasicContext
{
  public void add(SyncOp op) { ops.add(op); }

  /** The ops added so far, in order. */
  public SyncOp[] list() { return (SyncOp[])ops.toArray(new SyncOp[ops.size()]); }

  /** Framework hook: the listener told of a transfer's progress. */
  public Object fw(Object listener) { this.listener = listener; return null; }

  public Object getListener() { return listener; }

  private Object listener;
  private final ArrayList ops = new ArrayList();
}
