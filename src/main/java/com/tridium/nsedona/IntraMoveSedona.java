/*
 * Moves or copies Sedona components by first building offline deep copies in an OfflineApp from
 * the source space's schema, then inserting those copies under the target component. The deep copy
 * fills shared state: the malloc byte total, copyMap and pathMap keyed by each original component
 * id, and the collected links. copyInternalLinks then sorts those links into internal ones, which
 * are copied offline, and external ones, kept in extFrom and extTo. For a move within the same
 * space, the external links are rebuilt after the inserts appear. SedonaTransferResult uses the
 * same lists to lease the outside components before an undo.
 */
package com.tridium.nsedona;

import com.tridium.nsedona.sox.BSoxSpace;
import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.util.ValueUtil;
import com.tridium.space.BIGatewaySpace;
import com.tridium.sys.transfer.CompToComp;
import com.tridium.sys.transfer.CompTransferResult;
import com.tridium.sys.transfer.TransferResult;

import java.util.ArrayList;
import java.util.Iterator;

import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.sync.SyncBuffer;
import javax.baja.sync.Transaction;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Knob;
import javax.baja.util.Array;
import javax.baja.util.BNameMap;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.IntHashMap;

import sedona.Int;
import sedona.Link;
import sedona.Schema;
import sedona.Slot;
import sedona.Type;
import sedona.Value;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;
import sedona.offline.OfflineLink;
import sedona.sox.SoxClient;

public class IntraMoveSedona
  extends CompToComp
{
  /**
   * Source space; its schema builds the offline app, and "h:" handles of outside components are
   * resolved against it.
   */
  protected BISedonaSpace sedona;
  protected OfflineApp app;
  /**
   * Empty when the source parent is the root, so that makeNewSlotPath can strip it from child
   * paths by length.
   */
  protected String sourceParentPath;
  protected String targetPath;
  /**
   * Set from the "sedonaUndo" parameter, which SedonaTransferResult.makeParams adds when a move is
   * undone.
   */
  protected boolean isUndo;

    /**
     * The steps run in a fixed order. load must run before checkMemory because malloc is summed
     * during the deep copy. name must run before insert because insert uses insertNames.
     * waitForInserts must finish before addExternalLinks resolves the new components by slot path.
     */
    public TransferResult transfer()
      throws Exception
    {
      try
      {
        init();
        load();
        checkMemory();
        name();
        annotate();
        remove();
        insert();
        waitForInserts();
        addExternalLinks();
        return makeResult();
      }
      finally
      {
        if (isDebugOn()) debug("Finished IntraMoveSedona");
      }
    }
    
    public void init()
    {
      if (isDebugOn()) debug("init");
      super.init();
      
      try
      {
        // Any failure to read the schema or build the app is rethrown as IllegalStateException("No
        // schema."), and its cause is dropped.
        this.app = new OfflineApp(sedona.getSchema());
      } catch (Exception ex)
      {
        throw new IllegalStateException("No schema.");
      }
      
      this.sourceParentPath = sourceParent.toPathString();
      // Without this, "/".length() of 1 would strip the leading slash; a source child "/a" with
      // target "slot:/x" would become "slot:/xa" instead of "slot:/x/a".
      if (sourceParentPath.equals("/")) sourceParentPath = "";
      
      this.targetPath = getTarget().asComponent().getSlotPath().toString();
      if (targetPath.equals("slot:/")) targetPath = "slot:";

      isUndo = getParameter("sedonaUndo", false);

      if (isDebugOn())
        debug("  o undo:        " + this.exact);
    }
    
    protected void load()
      throws Exception
    {
      if (isDebugOn()) debug("load");

      // copy sourceValues into offline space and set on insertValues array
      Array list = new Array(BValue.class);
      // Any source value that is not a BSedonaComponent aborts the whole load with
      // BajaRuntimeException.
      for (int i=0; i<sourceValues.length; ++i)
      {
        if (!(sourceValues[i] instanceof BSedonaComponent))
          throw new BajaRuntimeException("Type must be nsedona:SedonaComponent: " + sourceValues[i].getType());
        BSedonaComponent copy = deepCopy((BSedonaComponent)sourceValues[i]);
        list.add(copy);
      }

      // The inserted values become the offline copies, not the originals.
      this.insertValues = (BValue[])list.trim();

      // now copy our internal links and build the malloc counter
      copyInternalLinks(); 
      
      // dump the offline app
      if (isDebugOn())
        this.app.dump();
    }

    private final BSedonaComponent deepCopy(BSedonaComponent comp)
      throws Exception
    { 
      // Each top-level value gets its own root component wrapping the shared offline app, and the
      // copy is added under it.
      return deepCopy(new BSedonaComponent(this.app), comp);
    }
    
/*
   o recursively copy children    -- need offline app
   o add copy links to method call
   o copy knobs too
   o map original id to pairing new hardware handle id
   o hardware handle mapping id/slot/path
*/
    
    public static final String CopyOfflineToOnlineFacet = "CopyOfflineToGatewayHackFacet";
  
    long malloc;                    // total malloc so far
    /**
     * Original component id to its OfflineComponent copy; a link whose end id is missing here is
     * external.
     */
    private IntHashMap/*OfflineComponent*/ copyMap;
    /**
     * Original component id to the PathMap giving the copy's slot path in the target.
     */
    private IntHashMap/*PathMap*/ pathMap;
    private Array links;  // all sedona links of comp and all children
    private ArrayList extFrom;     // external links from original is to copy
    private ArrayList extTo;       // external links to original is from copy
    
    private final BSedonaComponent deepCopy(BSedonaComponent copy, BSedonaComponent comp)
      throws Exception
    {
      if (isDebugOn()) debug("  deepCopy() " + comp.toDebugString());
      // Each copied component adds its type's manifest sizeof to the running total checked by
      // checkMemory.
      malloc += comp.s().type.manifest.sizeof;

      // if we are undoing, lease back the comp
      if (isUndo) 
      {
        comp.lease();
        ((BComponentSpace)sedona).sync();
      }

      // create offline copy
      OfflineComponent offAdd = (OfflineComponent)copy.s();
      // The offline copy keeps the original's type and name and is added under the parent copy's
      // offline component.
      OfflineComponent offCopy = new OfflineComponent(comp.s().type, comp.s().name());
      BSedonaComponent compCopy = new BSedonaComponent(offCopy);
      app.add(offAdd, offCopy);
      copyMap.put(comp.s().id(), offCopy);
      pathMap.put(comp.s().id(), new PathMap(comp));

      // assign ids to copy
      app.assignIds();

      // insert sedona copy
      copy.add(null, compCopy);
      // Leases the original one level deep and syncs before its properties and children are read
      // below.
      comp.lease(1);
      ((BComponentSpace)sedona).sync();
      
      // copy props into offline copy
      for(int j=0; j<comp.s().type.slots.length; ++j)
      {
        Slot slot = comp.s().type.slots[j];
        // Only persistent properties are copied; runtime slots are left at the copy's defaults.
        if (slot.isProp() && !slot.isRuntime())
        {
          Value v = ValueUtil.toSedona(slot.type, comp.get(comp.prop(slot.name)).asSimple());
          // On a copy rather than a move, slots marked defaultOnClone take the slot default
          // instead of the current value.
          if (isCopy() && slot.facets.getb("defaultOnClone", false)) v = slot.def();
          
          // encode ws annotation into the upper bytes of meta
          if ("meta".equals(slot.name))
          {
            int flags = ((Int)v).val;
            BWsAnnotation wsa = comp.getWsAnnotation();
            // Keeps the low 8 bits of meta, puts wsa.p in bits 24-31 and wsa.q in bits 16-23, and
            // clears bits 8-15; meta 0x1234 with p=3, q=5 gives 0x03050034.
            flags = (wsa.p << 24) |
                    (wsa.q << 16) |
                    (flags & 0xff);
            v = Int.make(flags); 
          }
                
          offCopy.set(slot, v);           
        }
      } 

      // reload slot cache
      comp.loadSlots(); 

      // recursive into children
      BSedonaComponent[] kids = (BSedonaComponent[])comp.getChildren(BSedonaComponent.class);
      // Depth-first, so every descendant is in copyMap and pathMap before load calls
      // copyInternalLinks.
      for (int i=0; i<kids.length; ++i)
        deepCopy(compCopy, kids[i]);
      
      // build link table
      links.addAll(getSedonaLinks(comp));

      // encode name table
      compCopy.syncConfig();
      compCopy.syncChildren();
      return compCopy;
    }
    
    private final Link[] getSedonaLinks(BSedonaComponent comp)
    {
      // Collects the links that target comp, from getLinks, and the links sourced from comp, from
      // its knobs, as id-based sedona Links.
      Array links = new Array(Link.class);
      BLink[] comLinks = comp.getLinks();
      for (int i=0; i<comLinks.length; ++i)
      {
        Link link = toSedonaLink(comLinks[i]);
        links.add(link);
        if (isDebugOn()) debug("  copy link: " + link);
      }
      Knob[] knobs = comp.getKnobs();
      for (int i=0; i<knobs.length; ++i)
      {
        Link link = toSedonaLink(knobs[i]);
        links.add(link);
        if (isDebugOn()) debug("  copy link: " + link);
      }
      return (Link[])links.trim();
    }

    private final Link toSedonaLink(BLink baja)
    {
      // For a BLink the target is the link's own component, and the source is found by resolving
      // its ord against the space.
      BSedonaComponent fromComp = (BSedonaComponent)baja.getSourceOrd().get(this.sedona.asObject());
      BSedonaComponent toComp = (BSedonaComponent)baja.getTargetComponent();
      return new Link(fromComp.s().id(), fromComp.sslot(baja.getSourceSlotName()).id,
                      toComp.s().id(),   toComp.sslot(baja.getTargetSlotName()).id);
    }

    private final Link toSedonaLink(Knob baja)
    {
      // For a knob the roles are reversed: the source is the knob's component, and the target is
      // resolved by ord.
      BSedonaComponent fromComp = (BSedonaComponent)baja.getSourceComponent();
      BSedonaComponent toComp = (BSedonaComponent)baja.getTargetOrd().get(this.sedona.asObject());
      return new Link(fromComp.s().id(), fromComp.sslot(baja.getSourceSlotName()).id,
                      toComp.s().id(),   toComp.sslot(baja.getTargetSlotName()).id);
    }

    private final void copyInternalLinks()
    {
      // walk the list of links copying over internal links
      // and marking the external links
      OfflineLink addLink;
      Link link;
      OfflineComponent from; // offline from comp
      OfflineComponent to;   // offline to comp
      Slot fromSlot;         // offline from slot
      Slot toSlot;           // offline to slot
      long mem = 0;
      for (int i=0; i<links.size(); ++i)
      {
        link = (Link)links.get(i);
        from = (OfflineComponent)copyMap.get(link.fromCompId);
        to = (OfflineComponent)copyMap.get(link.toCompId);
        // Every gathered link has at least one copied end, so both ends missing is treated as a
        // broken state.
        if (from == null && to == null)
          throw new IllegalStateException("From and To are null");
        else if (from == null)
        {
          // The source lies outside the copied set; the link is kept for addExternalLinks and
          // counted as 16 bytes.
          extFrom.add(link);
          mem += 16; 
        } 
        else if (to == null)
        {
          extTo.add(link);
          mem += 16;
        }
        else 
        {         
          // The sizes follow the inline comments: 16 bytes when both ends are the same component,
          // otherwise 8.
          mem += from == to ? 16/*Link.Internal.sizeof*/ : 8/*Link.Link.sizeof*/;
          // Slot ids index directly into the offline type's slots array.
          fromSlot = from.type.slots[link.fromSlotId];
          toSlot = to.type.slots[link.toSlotId];
          addLink = new OfflineLink(from, fromSlot, to, toSlot); 
          app.addLink(addLink);
        }
      }

      // An odd count of 8-byte links leaves a remainder; for example one link gives 8. This is
      // only logged at trace level and the total is still added.
      if (mem % 16 != 0)
        if (log.isTraceOn())
          log.trace("unexpected link malloc calculation occured: " + mem);
      this.malloc += mem;
    }
    
    protected void checkMemory()
      throws Exception
    {
      if (isDebugOn()) debug("checkMemory");
      // The memory check applies only to component targets in a sox space; every other target
      // skips it.
      if (!getTarget().isComponent()) return;
      if (!(getTargetSpace() instanceof BSoxSpace))
      {
        if (isDebugOn()) debug("  Target component space is not sox space - skipping memory check");
        return;
      }
      updateStatus("Checking available memory...");
      SoxClient client = getSoxClient((BSoxSpace)getTargetSpace());
      Schema s = client.readSchema();
      Type platform = s.type("sys::PlatformService");
      // Reads memAvailable from the first PlatformService on the device.
      long avail = ((sedona.Long)client.readProp(client.queryService(platform)[0], platform.slot("memAvailable"))).val;
      if (isDebugOn()) debug("  Memory Required: ["+malloc+"] bytes. Memory Available ["+avail+"] bytes.");
      long left = avail - malloc;
      // Equal sizes also fail; malloc 1000 against 1000 available gives left 0 and throws.
      if (left <= 0) 
        throw new BajaRuntimeException("Transfer requires ["+malloc+"] bytes. Only "+avail+" bytes available.");
    }

// ##NOTE## override name so UI rename stored in path map
    
  protected void name()
    throws Exception
  {
    // super.name fills insertNames; sourceValues[i] is paired with insertNames[i] by index.
    super.name();
    for (int i=0; i<suggestedNames.length; ++i)
    {
      BSedonaComponent orig = (BSedonaComponent)sourceValues[i];
      // A name that differs from the suggestion updates the PathMap, so addExternalLinks resolves
      // the copy at its real path.
      if (!insertNames[i].equals(suggestedNames[i]))
        ((PathMap)pathMap.get(orig.s().id())).rename(insertNames[i]);
      else if (this.isUndo)
      {
        // On undo, a name that matches the suggestion but not the original component's name is
        // also recorded.
        if (!orig.getName().equals(insertNames[i]))
          ((PathMap)pathMap.get(orig.s().id())).rename(insertNames[i]);
      }
    }
  }

  /*
    When inserting into a gateway space, the context is flagged
    with CopyOfflineToOnlineFacet.
   */
   protected void insert()
     throws Exception
   {
     if (isDebugOn()) debug("insert");
     BComponent target = getTarget().asComponent();
     Context cx = getContext();

     // The gateway facet is carried in a wrapping context, so every add in the transaction sees
     // it.
     if (getTargetSpace() instanceof BIGatewaySpace)
     {
       BFacets facets = BFacets.make(CopyOfflineToOnlineFacet, true);
       cx = new BasicContext(cx, facets);
     }
      
     Context tx = Transaction.start(target, cx);
     // A SyncBuffer transaction forwards progress to the transfer's listener.
     if (tx instanceof SyncBuffer)
       ((SyncBuffer)tx).fw(getListener());

     if (isDebugOn()) debug("  tx: " + tx.getClass().getName());
    
     for (int i=0; i<insertValues.length; ++i)
     {
       if (insertDisplayNames[i]!= null)
       {
         // Adds displayNames when the target has none; otherwise it sets a map merged from the
         // existing one.
         BNameMap names = (BNameMap)target.get("displayNames");
         if (names==null)
           target.add("displayNames", BNameMap.make(BNameMap.NULL, insertNames[i], insertDisplayNames[i]));
         else
           target.set("displayNames", BNameMap.make(names, insertNames[i], insertDisplayNames[i]));
       }
       target.add(insertNames[i], insertValues[i], tx);  // last parameter is the transaction context
       if (getListener()!=null) updateStatus("Inserting \""+toString(sourceValues[i])+"\"...");
     }
     // The adds are applied when the transaction ends, which is why waitForInserts polls
     // afterwards.
     Transaction.end(target, tx);
   }

//////////////////////////////////////////////////////////////////////////
// Wait for Inserts
//////////////////////////////////////////////////////////////////////////

   protected void waitForInserts()
     throws Exception
   {
     if (isDebugOn()) debug("waitForInserts");
     String[] names = insertNames;
    
     BComponent parent = getTarget().asComponent();
     // Up to 200 checks with a 50 ms sleep before each check after the first, about 9.95 s in all.
     for(int i=0; i<200; ++i)
     {
       if (i>0) Thread.sleep(50);
       if (allInserted(names, parent)) return;
     }

     // we took too long so check if really dead or what
     for(int i=0; i<names.length; ++i)
       if (parent.getProperty(names[i]) == null)
         log.warning(names[i]+" is taking too long to insert.");
   }

   /**
    * Returns false at the first name not yet present under the parent and reports it in the
    * status.
    */
   private final boolean allInserted(String[] names, BComponent parent)
   {
     for(int i=0; i<names.length; ++i)
     {
       // wait for each name to be resolved 
       if (parent.getProperty(names[i]) == null)
       {
         updateStatus(names[i]+" has not inserted yet...");
         if (isDebugOn()) debug("  "+names[i]+" has not inserted yet...");
         return false;
       }
     }

     return true;
   }
   
protected void addExternalLinks()
  throws Exception
{
  // External links are recreated only for a move within the same space. The outside end is
  // resolved by its "h:" handle in that space, the moved end by its copy's new slot path.
  if (!isMove()) return;
  if (this.sedona != getTargetSpace()) return;
  if (isDebugOn()) debug("addExternalLinks");
  BObject space = this.sedona.asObject();
  
  // add links from original to copy
  for (int i=0; i<extFrom.size(); ++i)
  {
    Link link = (Link)extFrom.get(i);
    // The outside end is looked up by its original id, so it must still carry that handle.
    BComponent from = BOrd.make("h:" + link.fromCompId).get(space).asComponent();
    BComponent to = BOrd.make(getSlotPath(link.toCompId)).get(space).asComponent();
    BLink addLink = to.makeLink(from, ((BSedonaComponent)from).slot(link.fromSlotId), ((BSedonaComponent)to).slot(link.toSlotId), getContext());
    // Link slot names come from the loop index, "foo" here and "bar" below, so the two loops use
    // different names.
    to.add("foo"+i, addLink);
    // Both ends are leased after the link is added.
    from.lease();
    to.lease();
  }
  
  // add links to original from copy
  for (int i=0; i<extTo.size(); ++i)
  {
    Link link = (Link)extTo.get(i);
    BComponent from = BOrd.make(getSlotPath(link.fromCompId)).get(space).asComponent();
    BComponent to = BOrd.make("h:" + link.toCompId).get(space).asComponent();
    BLink addLink = to.makeLink(from, ((BSedonaComponent)from).slot(link.fromSlotId), ((BSedonaComponent)to).slot(link.toSlotId), getContext());
    to.add("bar"+i, addLink);
    from.lease();
    to.lease();
  }

}

  private final String getSlotPath(int id)
  {
    // Only ids of copied components are looked up; any other id has no entry.
    return ((PathMap)pathMap.get(id)).getSlotPath();
  }
  
  
  /**
   * Tracks the slot path of one copy in the target, with origNewPath fixed and actualNewPath
   * following renames.
   */
  private class PathMap
  {
    public String origNewPath;   // slot path originally computed for the copy
    public String actualNewPath; // slot path after any rename
    
    public void rename(String x)
    {
      // Replaces the last path segment: origNewPath "slot:/a/b" renamed to "c" gives "slot:/a/c".
      int sep = origNewPath.lastIndexOf('/');
      String pathName = origNewPath.substring(0,sep+1);
      actualNewPath = pathName + x;
      if (isDebugOn()) debug("  Changed slot path from " + origNewPath + " to " + actualNewPath);
      // the copies below this one take the new name into their paths too
      for (Iterator it = pathMap.iterator(); it.hasNext(); )
      {
        PathMap kid = (PathMap)it.next();
        // The appended '/' keeps a sibling such as "slot:/a/bb" from matching "slot:/a/b"; the
        // descendant "slot:/a/b/x" becomes "slot:/a/c/x".
        if (kid.origNewPath.startsWith(origNewPath + '/'))
          kid.actualNewPath = actualNewPath + kid.origNewPath.substring(origNewPath.length());
      }
    }
    
    public String getSlotPath()
    {
      return actualNewPath;
    }
    
    private final String makeNewSlotPath(BSedonaComponent comp)
    {
      // Swaps the source parent prefix for the target path: "/f/a/b" with source parent "/f" and
      // target "slot:/t" gives "slot:/t/a/b".
      return targetPath + comp.toPathString().substring(sourceParentPath.length());
    }
    
    public PathMap(BSedonaComponent sedonaComp)
    {
      origNewPath = actualNewPath = makeNewSlotPath(sedonaComp);
    }
  }
  

  class SedonaTransferResult
    extends CompTransferResult
  {
    /**
     * Holds the finished transfer so undoMove can reach its extFrom and extTo lists and its space.
     */
    private IntraMoveSedona move;
    
    protected BComponent makeParams()
    {
      BComponent params = super.makeParams();
      // The undo transfer reads this parameter into isUndo.
      params.add("sedonaUndo", BBoolean.TRUE);
      return params;
    }
    
    public void undoMove() 
      throws Exception
    {
      // lease the externally linked components and sync before undoing the move
      ArrayList list = move.extFrom;
      BComponentSpace sedona = (BComponentSpace)move.sedona.asObject();
      // The outside ends of both link lists are leased and the space is synced before the
      // inherited undo runs.
      for (int i=0; i<list.size(); ++i)
      {
        Link link = (Link)list.get(i);
        BSedonaComponent from = (BSedonaComponent)BOrd.make("h:" + link.fromCompId).get(sedona);
        from.lease();
      }
      
      list = move.extTo;
      for (int i=0; i<list.size(); ++i)
      {
        Link link = (Link)list.get(i);
        BSedonaComponent to = (BSedonaComponent)BOrd.make("h:" + link.toCompId).get(sedona);
        to.lease();       
      }

      sedona.sync();
      
      super.undoMove();
    }

    public SedonaTransferResult(int action, BComponent sourceParent, String[] suggestedNames, BComponent targetParent, String[] insertNames, IntraMoveSedona move)
    {
      super(action, sourceParent, suggestedNames, targetParent, insertNames);
      this.move = move;
    }
  }

  protected TransferResult makeResult()
    throws Exception
  {
    if (isDebugOn()) debug("makeResult");
    // Passes this instance so the result can later read the external link lists.
    return new SedonaTransferResult(getAction(), sourceParent, suggestedNames, getTarget().asComponent(), insertNames, this);
  }

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

  protected final boolean isSoxSpace()
  {
    return sedona instanceof BSoxSpace;
  }
  
  protected final SoxClient getSoxClient(BSoxSpace sedona)
  {
    return sedona.getSoxClient();
  }
  
  
  
  private final void initFields()
  {
    // Called only from the constructor, so these totals and maps accumulate over every call on the
    // same instance.
    this.malloc = 0;
    this.copyMap = new IntHashMap();
    this.pathMap = new IntHashMap();
    this.links = new Array(Link.class);
    this.extFrom = new ArrayList();
    this.extTo = new ArrayList();
  }
  
  public IntraMoveSedona(BISedonaSpace sedona)
  {
    initFields();
    this.sedona = sedona;
  }
}
