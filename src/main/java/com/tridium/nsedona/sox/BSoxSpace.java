/*
 * Presents a Sedona app reached through a SoxClient as a Baja proxy component space. Edits such as
 * set, add, link, remove, rename and reorder go straight to the client and raise the save-needed
 * flag, which badges the nav icon. Change notices arrive through changed() and pass through an
 * event queue, or a delay queue while a subscribe is in progress. The SoxEventHandler thread takes
 * them from the queue and syncs the matching Baja components in soxToAx. Add and remove block
 * their caller until a WaitThread sees the result or gives up. openSpace must run before events
 * are consumed, and sync() lets a caller wait until events queued earlier are handled.
 */
package com.tridium.nsedona.sox;

import com.tridium.nsedona.IntraMoveSedona;
import com.tridium.nsedona.SedonaDeleteOp;
import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.sys.SedonaSyncBuffer;
import com.tridium.nsedona.util.StringUtil;
import com.tridium.util.ObjectUtil;
import com.tridium.util.backport.concurrent.BlockingQueue;
import com.tridium.util.backport.concurrent.ConcurrentHashMap;
import com.tridium.util.backport.concurrent.ConcurrentMap;
import com.tridium.util.backport.concurrent.LinkedBlockingQueue;
import com.tridium.util.backport.concurrent.TimeUnit;
import com.tridium.util.backport.concurrent.locks.ReentrantLock;

import java.util.LinkedList;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nav.NavEvent;
import javax.baja.space.Mark;
import javax.baja.sync.BProxyComponentSpace;
import javax.baja.sync.Transaction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.LexiconText;

import sedona.Component;
import sedona.Link;
import sedona.Schema;
import sedona.Slot;
import sedona.Value;
import sedona.offline.OfflineComponent;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.sox.SoxComponentListener;

/**
 *
 * BSoxSpace is a sedona space backed by a SoxClient connection.
 * A daemon thread waits on the sox events and applies them
 * asynchronously to the Baja components.
 * 
 */
///////////////////////////////////////////////////////////////////////////
// BSoxSpace
///////////////////////////////////////////////////////////////////////////
public abstract class BSoxSpace extends BProxyComponentSpace
  implements SoxComponentListener, BISedonaSpace
{
  ///////////////////////////////////////////////////////////////////////////
  // Types
  ///////////////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSoxSpace.class);

  ///////////////////////////////////////////////////////////////////////////
  // Life Cycle
  ///////////////////////////////////////////////////////////////////////////
  
  protected final synchronized void openSpace()
  {
    // The steps run in this order: subscribe to tree events, load the app, then start the handler.
    // If any step fails, closeSpace undoes the subscription. A RuntimeException is rethrown as it
    // is, and a checked exception is wrapped.
    try
    {
      getSoxClient().subscribeToAllTreeEvents();
      loadApp();
      eventHandler = new SoxEventHandler();
      eventHandler.start();
    }
    catch (RuntimeException re)
    {
      closeSpace();
      throw re;
    }
    catch (Exception e)
    {
      closeSpace();
      throw new BajaRuntimeException("Could not open sox space", e);
    }
  }

  /**
   * A failed unsubscribe is only traced, so closing always goes on to stop the threads. The
   * handler is stopped only through its isAlive flag, so it leaves after its current poll, which
   * can wait up to 10 seconds.
   */
  protected synchronized void closeSpace()
  {
    try
    {
      getSoxClient().unsubscribeToAllTreeEvents();
    }
    catch (Exception e)
    {
      trace("Exception closing SoxSpace:" + e);
    }
    
    // eventHandler is still null when openSpace failed before creating it.
    if (eventHandler != null)
    {
      eventHandler.isAlive = false;
    }
    
    // Interrupting the wait thread ends its loop at the next check; each pending wait is dropped
    // and its caller notified, as on a timeout.
    waitThread.interrupt();
    IWait t;
    while ((t = (IWait)waitQueue.poll()) != null)
    {
      synchronized(t)
      {
        t.timedOut();
        t.notify();
      }
    }
  }

  public abstract SoxClient getSoxClient();
  
  /**
   * Stores the loaded app in the app field as well as returning it. A missing kit manifest becomes
   * a localized exception carrying the formatted message, and any other failure is wrapped.
   */
  private final SoxComponent loadApp() 
  {
    try
    {
      app = getSoxClient().loadApp();
    }
    catch (Schema.MissingKitManifestException mkme)
    {
       String msg = StringUtil.formatMissingManifestException(mkme);
       throw new LocalizableRuntimeException ("nsedona", "soxGateway.missingManifest",
                                                         new Object[] {msg});
      
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException(e);
    }
    return app;
  }

  protected final SoxComponent app()
  {
    return app; 
  }

  /**
   * waitLock makes adding an entry and checking the wait thread one atomic step. The wait thread
   * takes its entries under the same lock and, when the queue is empty, marks itself ended there
   * before it exits, so a new entry always has a thread to serve it.
   */
  protected final void enqueueWait(IWait t)
  {
    try
    {
      waitLock.lock();
      waitQueue.add(t);
      // The thread made in initFields is never started, so the first call always replaces it with
      // one named after the nav name. Later calls replace it only after it has ended.
      if (!waitThread.isAlive() || waitThread.ended)
      {
        waitThread = new WaitThread("WaitThread_"+getNavName());
        waitThread.start();
      }
    }
    finally
    {
      waitLock.unlock();
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // ISedonaSpace
  ///////////////////////////////////////////////////////////////////////////
   
  public Component loadSedonaComponent(int id)
  {
    // Any load failure is traced and turned into null, so callers must handle a null result.
    try
    {
      return getSoxClient().load(id);
    }
    catch (Exception e)
    {
      trace("failed to load sedona component "+id, e);
      return null;
    }
  }
  
  public Schema getSchema()
    throws Exception
  {
    return getSoxClient().readSchema();
  }
  
  /**
   * Builds an unattached OfflineComponent from the device schema. A type name the schema does not
   * define gives an IllegalArgumentException, not null.
   */
  public Component newInstance(String typeName)
    throws Exception
  {
    sedona.Type type = getSchema().type(typeName);
    if (type == null) throw new IllegalArgumentException("Schema does not define type: " + typeName);
    return new OfflineComponent(type);
  }
  
  public void set(BSedonaComponent comp, Slot slot, Value val)
    throws Exception
  {
    trace("set: " + comp + '.' + slot.name + " = " + val);
    // Only the device is written here; the Baja component changes later, when the resulting sox
    // event reaches the handler thread.
    getSoxClient().write((SoxComponent)comp.s(), slot, val);
    setSaveNeeded(true);
  }

  public BSedonaComponent addComponent(Component parent, sedona.Type type, String name, Value[] configProps)
    throws Exception
  {
    SoxComponent comp = getSoxClient().add((SoxComponent)parent, type, name, configProps);
    setSaveNeeded(true);
    WaitAdd t = new WaitAdd(comp);
    // The caller holds t's monitor while enqueuing, and the wait thread must take that monitor to
    // notify. So the notify cannot happen before wait() has released it, and the wake-up is never
    // lost.
    synchronized(t)
    {
      enqueueWait(t);
      t.wait();
    }
    if (log.isTraceOn())
      trace("add: " + name + " [" + type + "] id = " + comp.id() + " on " + parent.name());
    // On timeout the method logs an error and returns a fresh wrapper around the sox component
    // instead of null, so callers always get a value.
    if (t.added == null)
    {
      log.error("add " + name + " timed out");
      return new BSedonaComponent(comp);
    }
    return t.added;
  }
  
  public void addLink(Component from, Slot fromSlot, Component to, Slot toSlot)
    throws Exception
  {
    Link link = new Link(from.id(),  fromSlot.id, to.id(), toSlot.id);
    trace("link: " + link);
    getSoxClient().link(link);
    setSaveNeeded(true);
  }
  
  public void removeComponent(Component obj)
    throws Exception
  {
    // The Baja mirror is resolved before the delete, while its slot path can still be built. If
    // the path cannot be built, loadByHandle throws UnresolvedException and nothing is deleted.
    BSedonaComponent bObj = (BSedonaComponent)loadByHandle(new Integer(obj.id()));
    if (!bObj.isMounted())
    {
      log.error(obj.name() + " is not mounted!!!");
    }
    // The mask (char)-1 is 0xFFFF, every bit set.
    getSoxClient().unsubscribe((SoxComponent)obj, (char)-1);
    getSoxClient().delete((SoxComponent)obj);
    setSaveNeeded(true);
    trace("removed: " + obj.name() + " id = " + obj.id() + " from " + obj.getParent().name());
    // Blocks until the mirror is unmounted or the wait times out. WaitRemove records nothing on
    // timeout, so both cases return in the same way.
    WaitRemove t = new WaitRemove(bObj);
    synchronized(t)
    {
      enqueueWait(t);
      t.wait();
    }
  }
  
  public void removeLink(Component from, Slot fromSlot, Component to, Slot toSlot)
    throws Exception
  {
    // Built from the same four ids as in addLink, so it names the same link that addLink created.
    Link link = new Link(from.id(),  fromSlot.id, to.id(), toSlot.id);
    trace("unlink: " + link);
    getSoxClient().unlink(link);
    setSaveNeeded(true);
  }

  public void rename(Component obj, String newName)
    throws Exception
  {
    trace("rename: " + obj.name() + " to " + newName);
    getSoxClient().rename((SoxComponent)obj, newName);
    setSaveNeeded(true);
  }

  public void reorder(Component parent, int[] newOrder)
    throws Exception
  {
    getSoxClient().reorder((SoxComponent)parent, newOrder);
    setSaveNeeded(true);
    if (log.isTraceOn())
    {
      StringBuffer s = new StringBuffer();
      s.append("reorder: ").append(parent.name()).append(" [");
      // Joins the new order with commas; for example newOrder {2,0,1} traces as "reorder: name
      // [2,0,1]".
      for (int i=0; i<newOrder.length; ++i)
      {
        if (i > 0) s.append(',');
        s.append(newOrder[i]);
      }
      s.append(']');
      trace(s.toString());
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // SoxComponentListener
  ///////////////////////////////////////////////////////////////////////////

  public void changed(SoxComponent c, int mask)
  {
    SoxEvent e = new SoxEvent(c, mask);
    try
    {
      // Holding eventingLock keeps the isSubscribing check and the add in one step against
      // flushDelayQueue. An event therefore cannot be put in the delay queue just after that queue
      // was drained.
      eventingLock.lock();
      
      /* manage the thread safety of the SoxSubscribeCallbacks.
       * If a subscribe/unsubscribe request is in the callback stack
       * then put the sox events on delay,until subscribing 
       * completes.
       */
      
      if (((SoxSubscribeCallbacks)getSubscribeCallbacks()).isSubscribing(c))
      {
        eventDelayQueue.add(e);
      }
      else
      {
        eventQueue.add(e);
      }
    }
    finally
    {
      eventingLock.unlock();
    }
  }

  /**
   * Moves delayed events, in arrival order, to the tail of the dispatch queue behind events
   * already waiting there.
   */
  void flushDelayQueue()
  {
    try
    {
      eventingLock.lock();
      
      /* drain delay queue to dispatch queue
       */
      eventDelayQueue.drainTo(eventQueue);
    }
    finally
    {
      eventingLock.unlock();
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Utilities
  ///////////////////////////////////////////////////////////////////////////

  protected BComponent loadByHandle(Object handle)
  {
    //build the slot path from sox and resolve it
    //(creating a BSedonaComponent in the process).
    SlotPath path = handleToSlotPath(handle);
    if (path != null)
    {
      return (BComponent)BOrd.make(path).get(this);
    }
    // Reached only when handleToSlotPath gave null, that is when a load failed or the handle did
    // not parse as an int.
    throw new UnresolvedException(String.valueOf(handle));
  }

  @Override
  public SlotPath handleToSlotPath(Object handle)
  {
    SlotPath path = null;

    try
    {
      LinkedList names = new LinkedList();
      // The handle is parsed from its string form as an int id. For example, handle 7 named "b"
      // under 3 named "a" under the app (id 0) gives slot path a/b. Handle 0 gives an empty path.
      SoxComponent comp = getSoxClient().load(Integer.parseInt(handle.toString()));
      // If a load returns null partway up the chain, the loop stops and the handle stays
      // unresolved (null).
      while (comp != null && comp.id() != 0)
      {
        names.addFirst(comp.name());
        comp = getSoxClient().load(comp.parentId());
      }
      if (comp != null)
        path = new SlotPath("slot", (String[])names.toArray(new String[names.size()]));
    }
    catch (Exception e)
    {
      if (log.isTraceOn())
        log.trace("Failed to resolve by handle: " + handle, e);
    }
    return path;
  }

  /* a synchronous method that upon return guarantees that all
   * service / soxComponentListener events that have occurred 
   * before the call have been processed.
   *  
   * note: a thread is always initialized to consume the 
   * event queue which processes sox events by interfacing with
   * baja models and views.  Whenever a lock exists in the same
   * caller stack as the caller of sync(), it is important
   * that sync() never be called from a sox event handler 
   * thread.  
   */
  @Override
  public void sync()
    throws Exception
  {
    // The marker is queued behind every earlier event, and the handler notifies it when reached.
    // Holding its monitor while adding keeps that notify from being lost. wait() has no timeout,
    // so this returns only once the handler thread reaches the marker.
    SoxEvent e = SoxEvent.makeSyncEvent();
    synchronized(e)
    {
      eventQueue.add(e);
      e.wait();
    }
  }

  @Override
  public long getDefaultLeaseTime()
  {
    return 10L * 1000L;
  }

  @Override
  public Transaction newTransaction(Context cx)
  {
    return new SedonaSyncBuffer(this, cx);
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Handler
  ///////////////////////////////////////////////////////////////////////////
  
  class SoxEventHandler extends Thread
  {
    final BSoxSpace space;
    public volatile boolean isAlive;

    /**
     * Clearing both queues drops events left from an earlier open, and the thread is named by
     * getUniqueId.
     */
    public SoxEventHandler()
    {
      super(getUniqueId());
      this.space = BSoxSpace.this;
      isAlive = true;
      space.eventQueue.clear();
      space.eventDelayQueue.clear();
    }

    public void run()
    {
      SoxClient client = space.getSoxClient();
      // The 10-second poll lets the loop recheck isAlive and the client's closed state at least
      // that often even when no events arrive.
      while (isAlive && !client.isClosed())
      {
        try
        {
          SoxEvent e = (SoxEvent)space.eventQueue.poll(10, TimeUnit.SECONDS);
          if (e == null)
            continue;
          if (e.isSync())
          {
            synchronized(e)
            {
              e.notify();
            }
            continue;
          }
          // Events for components with no Baja mirror in soxToAx are skipped. The mask bits are
          // checked independently, so one event with tree and config bits runs syncChildren and
          // then syncConfig.
          BSedonaComponent comp = (BSedonaComponent)space.soxToAx.get(e.component);
          if (comp == null)
            continue;
          if (e.isTree())
            comp.syncChildren();
          if (e.isRuntime())
            comp.syncRuntime();
          if (e.isConfig())
            comp.syncConfig();
          if (e.isLinks())
            comp.syncLinks();
        }
        catch (InterruptedException ie)
        {
          Thread.currentThread().interrupt(); 
        }
        catch (Throwable t)
        {
          // Any other failure is printed and the loop goes on, so one bad event does not stop
          // dispatching.
          t.printStackTrace();
        }
      }
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Wait Thread
  ///////////////////////////////////////////////////////////////////////////
  
  class WaitThread extends Thread
  {
    final BSoxSpace space;
    boolean ended;   // set under waitLock when the thread leaves on an empty queue
    public WaitThread(String name)
    {
      super(name);
      space = BSoxSpace.this;
    }

    @Override
    public void run()
    {
      // Serves one wait entry at a time in queue order. It checks isDone every 50 ms until it is
      // done or more than 7000 ticks have passed since the entry was taken. The interrupt check
      // runs only between entries.
      while (!Thread.interrupted())
      {
        IWait t;
        try
        {
          space.waitLock.lock();
          if ((t = (IWait)space.waitQueue.poll()) == null)
          {
            ended = true;
            return; //the thread ends when the queue is empty.
          }
        }
        finally
        {
          space.waitLock.unlock();
        }
        long start = Clock.ticks();
        while (true) 
        {
          boolean timeout = false;
          if (Clock.ticks() - start > 7000)
          {
            timeout = true;
          }
          // timedOut is called before the notify, so the waiting caller sees the timed-out state
          // when it wakes.
          if (timeout)
            t.timedOut();
          if (timeout | t.isDone())
          {
            synchronized(t)
            {
              t.notify();
              break;
            }
          }
          try
          {
            Thread.sleep(50);
          }
          catch (Exception ignored)
          {
          }
        }
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Save needed
  ///////////////////////////////////////////////////////////////////////////
  
  protected void setSaveNeeded(boolean b)
  {
    this.saveNeeded = b;
    // A renamed event whose old and new names are equal changes nothing but makes views refetch
    // the node, so the badge from getNavIcon appears or clears.
    fireNavEvent(NavEvent.makeRenamed(getNavParent(), getNavName(), getNavName(), null));
  }
  
  protected boolean getSaveNeeded()
  {
    return saveNeeded;
  }

  @Override
  public BIcon getNavIcon()
  {
    BIcon icon = super.getNavIcon();
    // While a save is needed, the changedUR image is laid over the normal icon.
    if (saveNeeded)
      icon = BIcon.make(icon, changedUR);
    return icon;
  }

  ///////////////////////////////////////////////////////////////////////////
  // fw
  ///////////////////////////////////////////////////////////////////////////
  
  @Override
  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    // Dispatches on the numeric id alone; ids not handled here go to the superclass.
    switch (id)
    {      
      case 103:
        return fwGenerateHandles((Integer)a);
      case 111:
        return fwGenerateUniqueName((String)a, (ObjectUtil.NameContainer)b);
      case 112:
        return new SedonaDeleteOp((Mark)a, (Context)b);
      case 113:
      case 114:
        return new IntraMoveSedona(this);
    }
    return super.fw(id, a, b, c, d);
  }
  
  protected Object[] fwGenerateHandles(int n)
  {
    Object[] ret = new Object[n];
    // Handles are "auto" plus the index; for example n = 3 gives auto0, auto1, auto2, and n = 0
    // gives an empty array.
    for(int i=0; i<n; ++i)
      ret[i] = "auto" + i;
    return ret;
  }

  protected String fwGenerateUniqueName(String name, ObjectUtil.NameContainer container)
  {
    return SedonaSyncBuffer.generateUniqueName(name, container);
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Logging
  ///////////////////////////////////////////////////////////////////////////
  
  public abstract String getUniqueId();
  
  public void trace(String msg)
  {
    trace(msg, null);
  }
  
  public void trace(String msg, Throwable t)
  {
    // The message is formatted and logged only when trace is on, prefixed with the space's unique
    // id.
    if (log.isTraceOn())
    {
      log.trace(getUniqueId() + ": " + msg, t);
    }
  }

  public void error(String msg)
  {
    error(msg, null);
  }
  
  public void error(String msg, Exception e)
  {
    // Unlike trace, errors are logged whatever the log level.
    log.error(getUniqueId() + ": " + msg, e);
  }
  
  public void msg(String msg)
  {
    log.message(getUniqueId() + ": " + msg);
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////////
  
  private final void initFields()
  {
    // soxToAx is read by the handler thread, so it is a concurrent map. The wait thread made here
    // is left unstarted, and enqueueWait starts the real one.
    soxToAx = new ConcurrentHashMap();
    eventingLock = new ReentrantLock();
    eventQueue = new LinkedBlockingQueue();
    eventDelayQueue = new LinkedBlockingQueue();
    waitLock = new ReentrantLock();
    waitThread = new WaitThread("default_wait_thread");
    waitQueue = new LinkedBlockingQueue();
    saveNeeded = false;
  }
  
  public BSoxSpace(String name, LexiconText desc, BOrd root)
  {
    super(name, desc, root);
    initFields();
    // changed() casts the subscribe callbacks to SoxSubscribeCallbacks, so that type must stay
    // installed here.
    setTrapCallbacks(new SoxTrapCallbacks(this));
    setLoadCallbacks(new SoxLoadCallbacks(this));
    setSubscribeCallbacks(new SoxSubscribeCallbacks(this));
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Event
  ///////////////////////////////////////////////////////////////////////////
  static class SoxEvent
  {
    final SoxComponent component;
    final int mask;
    
    /**
     * A sync event is queued like any other event.
     * When the event handler thread receives this event, it notifies
     * the waiting caller to allow sync() to return.
     */
    public static SoxEvent makeSyncEvent()
    {
      // A null component together with mask -1 marks the sync event; isSync tests both, and the
      // handler answers it before any mask bits are read.
      return new SoxEvent(null, -1);
    }
    
    public boolean isTree()
    {
      return (mask & SoxComponent.TREE) > 0;
    }
    
    public boolean isRuntime()
    {
      return (mask & SoxComponent.RUNTIME) > 0;
    }
    
    public boolean isConfig()
    {
      return (mask & SoxComponent.CONFIG) > 0;
    }
    
    public boolean isLinks()
    {
      return (mask & SoxComponent.LINKS) > 0;
    }
    
    public boolean isSync()
    {
      return component == null && mask == -1;
    }
    
    public String toString()
    {
      if (isSync()) return "sync event";
      StringBuffer sb = new StringBuffer();
      // Appends one letter for each set bit in a fixed order; for example tree and config bits
      // give "name TC".
      sb.append(component.name()).append(' ');
      if (isTree()) sb.append('T');
      if (isRuntime()) sb.append('R');
      if (isConfig()) sb.append('C');
      if (isLinks()) sb.append('L');
      return sb.toString();
    }

    public SoxEvent(SoxComponent component, int mask)
    {
      this.component = component;
      this.mask = mask;
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////
  
  private static final Log log = Log.getLog("sedona.soxspace");
  private static final BIcon changedUR = BIcon.make("module://nsedona/rc/changedUR.png");
  protected SoxComponent app;
  /**
   * Maps each SoxComponent to its BSedonaComponent; the handler skips events for components not in
   * it.
   */
  protected ConcurrentMap soxToAx;
  ReentrantLock eventingLock;
  /**
   * Set in openSpace; closeSpace clears its isAlive flag.
   */
  private SoxEventHandler eventHandler;    // thread consuming from the eventQueue
  private BlockingQueue eventQueue;        // queue used for posting / servicing events to / from Baja
  /**
   * Filled while a subscribe is in progress and moved to eventQueue by flushDelayQueue.
   */
  private BlockingQueue eventDelayQueue;   // queue used for delaying events while subscribing/unsubscribing
  /**
   * Guards waitQueue together with the wait thread's ended flag and its replacement.
   */
  private ReentrantLock waitLock;
  private WaitThread waitThread;
  private BlockingQueue waitQueue;
  private boolean saveNeeded;

  ///////////////////////////////////////////////////////////////////////////
  // Wait Interface and Implementers
  ///////////////////////////////////////////////////////////////////////////
  
  interface IWait
  {
    public boolean isDone();
    public void timedOut();
  }

  class WaitAdd implements IWait
  {
    //tells the wait thread when to notify the caller thread
    //and holds the added component while allowing for a timeout.
    final SoxComponent component;
    final BSoxSpace space;
    BSedonaComponent added;
    
    public boolean isDone()
    {
      try 
      {
        // Done once the new id resolves to a Baja component, which is kept in added. Any resolve
        // failure counts as not done yet.
        return (this.added = (BSedonaComponent)space.loadByHandle(new Integer(component.id()))) != null;
      }
      catch (Exception e)
      {
        return false;
      }
    }

    //if a timeout occurs, return a null added object.
    public void timedOut()
    {
      this.added = null;
    }
    
    public WaitAdd(SoxComponent c)
    {
      this.space = BSoxSpace.this;
      this.component = c;
    }
  }

  //tells the wait thread when to notify the caller thread.
  //removal is done once the component is no longer mounted.
  class WaitRemove implements IWait
  {
    final BSedonaComponent removed;
    final BSoxSpace space;
    
    public boolean isDone()
    {
      // Done once the mirror resolved before the delete is no longer mounted; a timeout leaves
      // nothing to record.
      return !removed.isMounted();
    }

    public void timedOut()
    {
    }
    
    public WaitRemove(BSedonaComponent c)
    {
      this.space = BSoxSpace.this;
      this.removed = c;
    }
  }
}
