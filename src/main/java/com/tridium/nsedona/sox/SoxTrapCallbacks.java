/*
 * Sends Niagara action invocations on Sedona-backed components to the remote device. The action's
 * Sedona slot is looked up, the argument is converted to a Sedona value, and the call goes through
 * the space's SoxClient. Write traps go to a new auto-commit sync buffer per call. A successful
 * invoke of sys::App.save clears the space's save-needed flag.
 */
package com.tridium.nsedona.sox;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.sys.SedonaSyncBuffer;
import com.tridium.nsedona.util.ValueUtil;

import javax.baja.sync.SyncBuffer;
import javax.baja.sync.TrapToSyncBuffer;
import javax.baja.sys.Action;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

import sedona.Slot;
import sedona.Value;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

/**
 * SoxTrapCallbacks.
 *
 */
public class SoxTrapCallbacks
  extends TrapToSyncBuffer
{
  @Override
  public SyncBuffer getBuffer()
  {
    // A new auto-commit buffer is created on every call instead of being shared.
    return new SedonaSyncBuffer.AutoCommitBuffer(space, null);
  }

  @Override
  public final BValue invoke(BComponent comp, Action action, BValue arg, Context cx)
  {
    BSedonaComponent ax = (BSedonaComponent)comp;
    Slot slot = ax.sslot(action);
    // The Niagara argument is cast to BSimple and converted using the Sedona slot's type.
    Value varg = ValueUtil.toSedona(slot.type, (BSimple)arg);
    space.trace("invoke: "+comp.getName()+'.'+slot.name+'('+varg+')');
    return invoke((SoxComponent)ax.s(), slot, varg, cx);
  }

  protected BValue invoke(SoxComponent target, Slot slot, Value arg, Context cx)
  {
    try
    {
      space.getSoxClient().invoke(target, slot, arg);

      if (slot.qname.equals(("sys::App.save"))) space.setSaveNeeded(false);

      // Sedona actions give no return value here, so a successful invoke always returns null.
      return null;
    }
    catch (Exception e)
    {
      // Any failure, including one from the client, surfaces as an ActionInvokeException.
      throw new ActionInvokeException(e);
    }
  }

  protected final boolean isTerminator(Slot slot)
  {
    // A terminator is any of the quit, restart or reboot slots of sys::App.
    return isQuit(slot) || slot.qname.equals(("sys::App.restart")) || slot.qname.equals(("sys::App.reboot"));
  }

  protected final boolean isQuit(Slot slot)
  {
    return slot.qname.equals(("sys::App.quit"));
  }
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected final BSoxSpace space;

  /**
   * Invokes one action on its own thread and always closes the client afterward, in finally, even
   * when the invoke throws.
   */
  public static class ForceDisconnectAction extends Thread
  {
    public ForceDisconnectAction(SoxClient client, SoxComponent target, Slot slot, Value arg)
    {
      this.target = target;
      this.slot = slot;
      this.arg = arg;
      this.client = client;
    }

    @Override
    public void run()
    {
      try
      {
        client.invoke(target, slot, arg);
      }
      catch (Exception ne)
      {
        // ignored, the client is closed regardless
      }
      finally
      {
        client.close();
      }
    }

    SoxComponent target;
    Slot slot;
    Value arg;
    SoxClient client;
  }
////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public SoxTrapCallbacks(BSoxSpace space)
  {
    this.space = space;
  }


}
