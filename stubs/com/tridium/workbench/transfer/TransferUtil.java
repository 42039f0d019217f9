// Stand-in for the host's com.tridium.workbench.transfer.TransferUtil: transfer helpers; delete removes the marked components from their parents.
package com.tridium.workbench.transfer;

import javax.baja.space.Mark;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;

public class TransferUtil
{
  public static CommandArtifact delete(BWidget owner, Mark mark)
  {
    BValue[] v = mark.getValues();
    for (int i=0; i<v.length; ++i)
    {
      BComplex p = v[i].isComplex() ? ((BComplex)v[i]).getParent() : null;
      if (p instanceof BComponent) ((BComponent)p).remove(((BComplex)v[i]).getPropertyInParent());
    }
    return null;
  }
}
