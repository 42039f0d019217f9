// Stand-in for the host's com.tridium.sys.transfer.CompToComp: copies or moves a Mark of components under a target component; a space may give its own (fw 113 copy, 114 move).
package com.tridium.sys.transfer;

import java.util.HashSet;

import javax.baja.log.Log;
import javax.baja.space.BComponentSpace;
import javax.baja.space.BSpace;
import javax.baja.space.Mark;
import javax.baja.sync.SyncBuffer;
import javax.baja.sync.Transaction;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.CopyHints;

import com.tridium.util.ObjectUtil;

public class CompToComp
{
  public static final int COPY = 1;
  public static final int MOVE = 2;

  /** The host's paste or move: the op of the target's space when source and target share it, else this plain one. */
  public static TransferResult transfer(int action, Mark mark, BComponent target, BComponent params, Context cx)
    throws Exception
  {
    BComponentSpace space = target.getComponentSpace();
    BValue first = mark.getValues()[0];
    Object op = space != null && first.isComponent() && ((BComponent)first).getComponentSpace() == space ? space.fw(action == MOVE ? 114 : 113, null, null, null, null) : null;
    CompToComp t = op instanceof CompToComp ? (CompToComp)op : new CompToComp();
    t.action = action;
    t.mark = mark;
    t.target = target;
    t.params = params;
    t.cx = cx;
    return t.transfer();
  }

  public TransferResult transfer()
    throws Exception
  {
    init();
    CopyHints hints = new CopyHints();
    hints.exact = exact;
    insertValues = BValue.newCopy(sourceValues, hints);
    name();
    annotate();
    remove();
    insert();
    return makeResult();
  }

  public void init()
  {
    sourceValues = mark.getValues();
    suggestedNames = mark.getNames();
    sourceParent = ((BComplex)sourceValues[0]).getParentComponent();
    insertDisplayNames = new String[sourceValues.length];
    exact = getParameter("exact", isMove());
  }

  /** Names unique in the target: the target space's own rule (fw 111) when it has one. */
  protected void name()
    throws Exception
  {
    final HashSet taken = new HashSet();
    final BComponent t = getTarget().asComponent();
    ObjectUtil.NameContainer names = new ObjectUtil.NameContainer()
    {
      public boolean contains(String n) { return taken.contains(n) || t.getSlot(n) != null; }
    };
    insertNames = new String[suggestedNames.length];
    for (int i=0; i<insertNames.length; ++i)
    {
      BSpace space = getTargetSpace();
      Object n = space == null ? null : space.fw(111, suggestedNames[i], names, null, null);
      if (n == null)
      {
        n = suggestedNames[i];
        for (int j=1; names.contains((String)n); ++j) n = suggestedNames[i] + j;
      }
      insertNames[i] = (String)n;
      taken.add(n);
    }
  }

  /** Wire sheet layout of the inserted values: the stand-in lays out nothing. */
  protected void annotate() {}

  /** A move takes the values out of their parent first. */
  protected void remove()
    throws Exception
  {
    if (!isMove()) return;
    for (int i=0; i<sourceValues.length; ++i)
      sourceParent.remove(((BComplex)sourceValues[i]).getPropertyInParent(), getContext());
  }

  protected void insert()
    throws Exception
  {
    BComponent t = getTarget().asComponent();
    Context tx = Transaction.start(t, getContext());
    if (tx instanceof SyncBuffer) ((SyncBuffer)tx).fw(getListener());
    for (int i=0; i<insertValues.length; ++i) t.add(insertNames[i], insertValues[i], tx);
    Transaction.end(t, tx);
  }

  protected TransferResult makeResult()
    throws Exception
  {
    return new CompTransferResult(action, sourceParent, suggestedNames, getTarget().asComponent(), insertNames);
  }

  public BObject getTarget() { return target; }
  public BSpace getTargetSpace() { return target.getComponentSpace(); }
  public Context getContext() { return cx; }
  /** The stand-in's transfers report to no listener. */
  public TransferListener getListener() { return null; }
  public int getAction() { return action; }
  public boolean isMove() { return action == MOVE; }
  public boolean isCopy() { return action == COPY; }

  public boolean getParameter(String name, boolean def)
  {
    BValue v = params == null ? null : params.get(name);
    return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def;
  }

  protected void updateStatus(String msg) {}
  protected boolean isDebugOn() { return log.isTraceOn(); }
  protected void debug(String msg) { log.trace(msg); }
  protected String toString(BValue v) { return v.toString(null); }

  protected static final Log log = Log.getLog("sys.transfer");

  protected BComponent sourceParent;
  protected BValue[] sourceValues;
  protected BValue[] insertValues;
  protected String[] suggestedNames;
  protected String[] insertNames;
  protected String[] insertDisplayNames;
  protected boolean exact;

  private int action;
  private Mark mark;
  private BComponent target;
  private BComponent params;
  private Context cx;
}
