/*
 * Deletes a selection through DeleteOp.Process while keeping deep copies so the values can be
 * added back on undelete. doDelete resolves parents and properties, saves, takes the copies, then
 * explodes and removes the values. doUndelete replaces values with those copies and adds them
 * under the resolved parents.
 */
package com.tridium.nsedona;

import com.tridium.nsedona.sys.SedonaSyncBuffer;
import com.tridium.sys.transfer.DeleteOp;

import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.CopyHints;

/**
 * SedonaDeleteOp keeps deep copies of the deleted values
 * so they can be added back on undelete.
 */
public class SedonaDeleteOp
  extends DeleteOp
{

  public SedonaDeleteOp(Mark selection, Context cx)
  {
    super(selection, cx);
  }

  /**
   * Filled by copy during doDelete and used by doUndelete; it is null until a delete has run.
   */
  protected BValue[] copies;            // copy of values

//////////////////////////////////////////////////////////////////////////
// SedonaDeleteOp
//////////////////////////////////////////////////////////////////////////
   
  public DeleteOp doDelete()
  {
    debug(" ### SedonaDeleteOp.doDelete ###");
    Process process = new Process(this);
    process.resolveParents();
    process.resolveProps();
    process.save();
    // Copies are taken after save and before explode and remove, while the values are still in
    // place.
    copy();
    process.explode();
    process.remove();
    return this;
  }

  public DeleteOp doUndelete()
  {
    debug(" ### SedonaDeleteOp.doUndelete ###");
    Process process = new Process(this);
    // The copies replace the values before the add, so the fresh copies are what gets inserted.
    this.values = this.copies;
    process.resolveParents();
    process.add();
    return this;
  }
  
  void copy()
  { 
    CopyHints hints = new CopyHints();
    // Keeps current property values instead of resetting defaultOnClone slots.
    hints.defaultOnClone = false;
    hints.swizzleHandles = true;
    this.copies = BValue.newCopy(this.values, hints);
    
    if (!isDebugOn()) return;
    for (int i=0; i<copies.length; ++i)
       debugCopy(0, this.copies[i]);
  }
  
///////////////////////////////////////////////////////////////////////////////
// Debug
///////////////////////////////////////////////////////////////////////////////
  
  boolean isDebugOn()
  {
    // Debug output follows the trace level of the SedonaSyncBuffer log.
    return SedonaSyncBuffer.log.isTraceOn();
  }
  
  void debug(String s)
  {
    if (isDebugOn()) System.out.println(s);
  }
  
  void debugCopy(int depth, BValue copy)
  {
    System.out.print(" > ");
    for (int i=0; i<depth; ++i)
      System.out.print(" ");
    System.out.print(copy);
    if (copy.isComponent()) System.out.print(" [" + copy.asComponent().getHandleOrd() + ']');
    System.out.println("");
    if (copy.isComponent())
    {
      // Leases one level deep so the children are available before recursing; the indent grows by
      // two per level.
      copy.asComponent().lease(1);
      BComponent comp = copy.asComponent();
      BValue[] kids = (BValue[])comp.getChildren(BValue.class);
      for (int i=0; i<kids.length; ++i)
        debugCopy(depth+2, kids[i]);
    }
  }

} // SedonaDeleteOp
