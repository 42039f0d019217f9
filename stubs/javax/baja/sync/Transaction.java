// Stand-in for the host's javax.baja.sync.Transaction: a sync buffer of one space, applied at commit.
package javax.baja.sync;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class Transaction
  extends SyncBuffer
{
  public Transaction(BComponentSpace space, Context cx) { this.space = space; this.cx = cx; }

  public BComponentSpace getSpace() { return space; }

  public Context getContext() { return cx; }

  /** The base applies nothing: a space's transaction overrides it. */
  public void commit(Context cx)
    throws Exception
  {
  }

  /** Starts a transaction on the target's space when it has one; the context to use for the edits. */
  public static Context start(BComponent target, Context cx)
  {
    BComponentSpace space = target.getComponentSpace();
    return space == null || space.getTrapCallbacks() == null ? cx : space.newTransaction(cx);
  }

  /** Commits a transaction that start gave. */
  public static void end(BComponent target, Context cx)
    throws Exception
  {
    if (cx instanceof Transaction) ((Transaction)cx).commit(cx);
  }

  private final BComponentSpace space;
  private final Context cx;
}
