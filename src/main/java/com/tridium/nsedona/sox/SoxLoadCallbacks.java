/*
 * Fills the Niagara-side component tree lazily from a Sedona sox component tree. When the
 * framework asks for a component's slots, loadSlots records the sox-to-Niagara pair in the space's
 * map, makes the space the sox listener, and wraps each sox child as a new BSedonaComponent. Copy
 * requests are delegated to CopyUtil against the same space.
 */
package com.tridium.nsedona.sox;

import com.tridium.nsedona.CopyUtil;
import com.tridium.nsedona.sys.BSedonaComponent;

import javax.baja.space.LoadCallbacks;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.CopyHints;

import sedona.sox.SoxComponent;

/**
 * SoxLoadCallbacks.
 *
 */
public class SoxLoadCallbacks
  extends LoadCallbacks
{
  /**
   * Returning true means slots are filled only on demand, through loadSlots.
   */
  @Override
  public boolean isLazyLoad() { return true; }

  @Override
  public void loadSlots(BComponent component)
  {
    BSedonaComponent ax = (BSedonaComponent)component;
    SoxComponent sox = (SoxComponent)ax.s();
    space.trace("loading "+ax.getSlotPath());

    // maintain mapping from SoxComponent to BSedonaComponent
    space.soxToAx.put(sox, ax);
    // and receive notifications for this SoxComponent
    sox.listener = space;

    SoxComponent[] kids = sox.children();
    for (int i = 0; i < kids.length; ++i)
    {
      BSedonaComponent child = new BSedonaComponent(kids[i]);
      // Children already present under the same name are skipped, so a repeated load does not add
      // duplicates.
      if (ax.get(child.s().name()) == null)
      {
        // A failed add is printed, and the remaining children are still added.
        try { ax.add(child.s().name(), child, Context.commit); }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
  }

  @Override
  public BValue[] newCopy(BValue[] array, CopyHints hints)
  {
    try
    {
      return CopyUtil.copyFrom(space, array);
    }
    catch (Exception e)
    {
      // newCopy declares no checked exceptions, so copy failures are wrapped in a runtime
      // exception.
      throw new BajaRuntimeException(e);
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected final BSoxSpace space;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public SoxLoadCallbacks(BSoxSpace space)
  {
    this.space = space;
  }
}
