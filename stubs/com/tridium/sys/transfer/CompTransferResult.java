// Stand-in for the host's com.tridium.sys.transfer.CompTransferResult: result of a component copy or move; undo removes the copies or moves the values back.
package com.tridium.sys.transfer;

import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

public class CompTransferResult
  extends TransferResult
{
  public CompTransferResult(int action, BComponent sourceParent, String[] suggestedNames, BComponent targetParent, String[] insertNames)
  {
    this.action = action;
    this.sourceParent = sourceParent;
    this.suggestedNames = suggestedNames;
    this.targetParent = targetParent;
    this.insertNames = insertNames;
  }

  public int getAction() { return action; }

  /** The parameters of the transfer that undoes this one. */
  protected BComponent makeParams() { return new BComponent(); }

  public void undo()
    throws Exception
  {
    if (action == CompToComp.MOVE) { undoMove(); return; }
    for (int i=0; i<insertNames.length; ++i) targetParent.remove(targetParent.getProperty(insertNames[i]), null);
  }

  /** Moves the inserted values back under the source parent, under their old names. */
  public void undoMove()
    throws Exception
  {
    BValue[] values = new BValue[insertNames.length];
    for (int i=0; i<values.length; ++i) values[i] = targetParent.get(insertNames[i]);
    CompToComp.transfer(CompToComp.MOVE, new Mark(values, suggestedNames), sourceParent, makeParams(), null);
  }

  private final int action;
  private final BComponent sourceParent;
  private final String[] suggestedNames;
  private final BComponent targetParent;
  private final String[] insertNames;
}
