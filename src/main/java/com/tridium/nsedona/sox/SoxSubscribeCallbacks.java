/*
 * Subscribes Niagara components to their Sedona counterparts over the space's SoxClient, expanding
 * each request by depth into one batch. While a batch is in flight its sox components are held in
 * subscribing, so other code can ask isSubscribing. When the call ends, the set is cleared and the
 * space's delay queue is flushed under eventingLock. Unsubscribe sends a flat list and returns
 * quietly when there is no open connection.
 */
package com.tridium.nsedona.sox;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.util.backport.concurrent.ConcurrentSkipListSet;

import java.util.Comparator;

import javax.baja.space.SubscribeCallbacks;
import javax.baja.sys.BComponent;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.util.Array;

import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

/**
 * SoxSubscribeCallbacks.
 *
 */
public class SoxSubscribeCallbacks
  extends SubscribeCallbacks
{
  /**
   * Synchronized, so only one batch runs at a time; the check below requires the previous call to
   * have cleared the set.
   */
  public synchronized void subscribe(BComponent[] comps, int mask)
  {
    if (!subscribing.isEmpty()) throw new IllegalStateException("\n!!! subscribing should be empty");

    // build a batch of components to subscribe
    Array refs = new Array(SoxComponent.class);
    // mask sets recursion depth: with mask 1 and a root with two child components the batch holds
    // 3 refs (root, then its children); with mask 0 it holds only the listed components.
    buildBatch(comps, refs, mask);

    // The set is filled before the client call, so components can be recognized as subscribing
    // while the call is under way.
    subscribing.addAll(refs.list());
    // The caller's mask only sets batch depth; the client is always asked with SubscribeMask.
    try
    {
      // subscribe to all components of the batch
      space.getSoxClient().subscribe((SoxComponent[])refs.trim(), SubscribeMask);
    }
    catch (Exception e) { throw new BajaRuntimeException(e); }
    finally
    {
      try
      {
        // Clearing the set and flushing happen together under eventingLock, so no other holder of
        // that lock sees the set empty with the queue still unflushed.
        space.eventingLock.lock();
        subscribing.clear();
        space.flushDelayQueue();
      }
      finally
      {
        space.eventingLock.unlock();
      }
    }
  }

  /**
   * Return true if the component is in the batch currently being subscribed.
   */
  public boolean isSubscribing(SoxComponent ref)
  {
    return subscribing.contains(ref);
  }

  private final void buildBatch(BComponent[] comps, Array refs, int mask)
  {
    for (int i = 0; i < comps.length; ++i)
    {
      // Loading slots first lets getChildComponents see the children that the load callbacks add.
      comps[i].loadSlots();
      SoxComponent ref = (SoxComponent)((BSedonaComponent)comps[i]).s();

      space.trace("subscribe: "+comps[i].getSlotPath()+" (depth = "+mask+')');
      refs.add(ref);

      if (mask > 0) buildBatch(comps[i].getChildComponents(), refs, mask-1);
    }
  }

  public void unsubscribe(BComponent[] comps)
  {
    try
    {
      SoxClient client = space.getSoxClient();
      // Without an open connection there is nothing to unsubscribe from, so this returns without
      // error.
      if (client == null || client.isClosed())
      {
        space.trace("skipping unsubscribe - sox connection is closed");
        return;
      }

      StringBuffer msg = new StringBuffer();
      SoxComponent[] refs = new SoxComponent[comps.length];
      for (int i = 0; i < refs.length; ++i)
      {
        msg.append("unsubscribe: ").append(comps[i].getName()).append('\n');
        refs[i] = (SoxComponent)((BSedonaComponent)comps[i]).s();
      }
      space.trace(msg.toString());
      client.unsubscribe(refs, SubscribeMask);
    }
    catch (IllegalArgumentException x)
    {
      // ignored
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new BajaRuntimeException(e);
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final void initSubscribing()
  {
    // cleared after each subscribe batch
    this.subscribing = new ConcurrentSkipListSet(new SkipListComparator());
  }
  private static class SkipListComparator implements Comparator
  {
    public int compare(Object o1, Object o2)
    {
      // Ordering is by component id, so two SoxComponent objects with the same id count as one
      // member of the set.
      return ((SoxComponent)o1).id()-((SoxComponent)o2).id();
    }
  }

  public ConcurrentSkipListSet subscribing;

  private static final int SubscribeMask = SoxComponent.ALL;

  protected final BSoxSpace space;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public SoxSubscribeCallbacks(BSoxSpace space)
  {
    initSubscribing();
    this.space = space;
  }
}
