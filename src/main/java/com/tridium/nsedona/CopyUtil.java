package com.tridium.nsedona;

import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.util.ValueUtil;

import java.util.ArrayList;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Knob;
import javax.baja.util.Array;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.IntHashMap;

import sedona.Int;
import sedona.Link;
import sedona.Slot;
import sedona.Value;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;
import sedona.offline.OfflineLink;

public class CopyUtil
{
  /**
   * Copies the given component and all its descendants into a new offline app.
   */
  public static BValue copyFrom(BISedonaSpace sedonaSpace, BValue source) throws Exception
  {
    // Single-value form of the array copy; returns the one copy made.
    return copyFrom(sedonaSpace, new BValue[]{source})[0];
  }
  
  /**
   * Copies all properties of each component of the given values.
   */
  public static BValue[] copyFrom(BISedonaSpace sedonaSpace, BValue[] sources) throws Exception
  {
    CopyUtil util = new CopyUtil(sedonaSpace);
    util.deepCopy(sources);
    return util.copies;
  }     
  
  /**
   * Returns whether the operation is one of copying.
   * True indicates copying was selected. The default operation is true.
   */
  public boolean isCopy()
  {
    return isCopy;
  }

  /**
   * Sets or clears copy mode.
   * If true, slots marked defaultOnClone are reset to their defaults in the copy.
   **/
  public void setIsCopy(boolean isCopy)
  {
    this.isCopy = isCopy;
  }
  
  /**
   * Copies all properties of each component of the given values and all their descendants.
   */
  public void deepCopy(BValue source)
  {
    deepCopy(new BValue[]{source});
  }
  
  /**
   * Copies all properties of each component of the given values and all their descendants.
   */
  public void deepCopy(BValue[] sources)
  {
    // Results keep the order of sources, and the first source that is not a BSedonaComponent
    // aborts the whole call.
    copies = new BValue[sources.length];
    for (int i = 0; i < sources.length; i++)
    {
      if (sources[i] instanceof BSedonaComponent)
        copies[i] = deepCopy((BSedonaComponent)sources[i]);
      else
      {
        throw new BajaRuntimeException("Type must be nsedona:SedonaComponent: " + 
          sources[i].getType());
      }
    }
    // Runs once after all roots are copied, so links between separate roots are rebuilt too.
    copyInternalLinks();
  }

  private final BSedonaComponent deepCopy(BSedonaComponent source)
  {
    BSedonaComponent copy = new BSedonaComponent(app);
    return  deepCopy(copy, source);
  }
    
  private final void syncSpace()
  {
    try
    {
      ((BComponentSpace)sedonaSpace).sync();
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException(e);
    }
  }
  
  private final BSedonaComponent deepCopy(BSedonaComponent target, BSedonaComponent source)
  {
    // add the memory consumed by the copied component
    malloc += source.s().type.manifest.sizeof;

    // if undoing, lease the source and sync the space
    if (isUndo)
    {
      source.lease();
      syncSpace();
    }
    
    // create the copy
    OfflineComponent targetParent = (OfflineComponent)target.s();
    OfflineComponent sourceNext = new OfflineComponent(source.s().type, source.s().name());
    BSedonaComponent targetNext = new BSedonaComponent(sourceNext);
    app.add(targetParent, sourceNext);

    // add the copy to the copymap so it can be found later when copying links
    copyMap.put(source.s().id(), sourceNext);

    // assign ids to get permanent slot IDs for linking
    app.assignIds();
    
    target.add(null, targetNext);
    
    // lease the source and copy its persistent properties to the copy
    source.lease(1);
    syncSpace();
    for (int i = 0; i < source.s().type.slots.length; i++)
    {
      Slot slot = source.s().type.slots[i];
      if (slot.isProp() && !slot.isRuntime())
      {
        BValue bv = source.get(source.prop(slot.name)).asSimple();
        Value sv = ValueUtil.toSedona(slot.type, bv.asSimple());
        // With defaultOnClone set and copy mode on, the slot's default replaces the source value,
        // overriding what was just converted.
        if (isCopy() && slot.facets.getb("defaultOnClone", false)) 
          sv = slot.def();
        /* pack the wiresheet position into the upper meta bytes, keeping the lowest byte */
        if ("meta".equals(slot.name))
        {
          int val = ((sedona.Int)sv).val;
          BWsAnnotation wsann = source.getWsAnnotation();
          // Wiresheet p goes into bits 24-31 and q into bits 16-23, and only the lowest byte of
          // meta survives; e.g. p=3, q=5, meta=0x1234 gives 0x03050034.
          val = (wsann.p << 24) | (wsann.q << 16) | (val & 0xff);
          sv = sedona.Int.make(val); 
        }
        sourceNext.set(slot, sv);
      }
    }
    source.loadSlots();
    
    // then dive into the child components
    // Recursion adds each child under the copy just made, so the offline tree mirrors the source
    // tree.
    BSedonaComponent[] sourceChildren = (BSedonaComponent[])source.getChildren(BSedonaComponent.class);
    for (int i = 0; i < sourceChildren.length; i++)
      deepCopy(targetNext, sourceChildren[i]);
    
    // add the source's links and knobs
    Link[] l = getSedonaLinks(source);
    // Links are only collected here; they are resolved after every component has been copied and
    // mapped.
    links.addAll(l);
    
    // sync the copy's config and children to the config
    targetNext.syncConfig();
    targetNext.syncChildren();
    
    return targetNext;        
  }
  
  /**
   * Returns the component's links and knobs as Sedona links.
   */
  private final Link[] getSedonaLinks(BSedonaComponent component)
  {
    Array links = new Array(Link.class);
    
    BLink[] l = component.getLinks();
    for (int i = 0; i < l.length; i++)
      links.add(toSedonaLink(l[i]));
    
    Knob[] k = component.getKnobs();
    // Knobs are converted like links, so a link between two copied components can be collected
    // from both ends.
    for (int i = 0; i < k.length; i++)
      links.add(toSedonaLink(k[i]));
    
    return (Link[])links.trim();
  }
  
  private final Link toSedonaLink(BLink baja)
  {
    // The source end is resolved through its ord in the Sedona space; the target is the owning
    // component.
    BSedonaComponent sc = (BSedonaComponent)baja.getSourceOrd().get(sedonaSpace.asObject());
    BSedonaComponent tc = (BSedonaComponent)baja.getTargetComponent();
    return new Link(sc.s().id(), sc.sslot(baja.getSourceSlotName()).id, tc.s().id(), tc.sslot(baja.getTargetSlotName()).id);
  }

  private final Link toSedonaLink(Knob knob)
  {
    BSedonaComponent sc = (BSedonaComponent)knob.getSourceComponent();
    BSedonaComponent tc = (BSedonaComponent)knob.getTargetOrd().get(sedonaSpace.asObject());
    return new Link(sc.s().id(), sc.sslot(knob.getSourceSlotName()).id, tc.s().id(), tc.sslot(knob.getTargetSlotName()).id);
  }

  /**
   * After copying all components put the links between copied components back.
   * Links with only one copied end are collected in extFrom or extTo.
   */
  private final void copyInternalLinks()
  {
    // link each source to its corresponding target
    long adds = 0L;
    for (int i = 0; i < links.size(); i++)
    {
      Link sedonaLink = (Link)links.get(i);
      
      OfflineComponent fromNext = (OfflineComponent)copyMap.get(sedonaLink.fromCompId);
      OfflineComponent toNext = (OfflineComponent)copyMap.get(sedonaLink.toCompId);

      // Every collected link starts or ends on a copied component, so both ends being unmapped
      // means the link state is inconsistent.
      if (fromNext == null && toNext == null)
      {
        throw new IllegalStateException("From and To are null");
      }
      else if (fromNext == null)
      {
        // Source end lies outside the copied tree; the link is recorded, not rebuilt, but still
        // costs 16 bytes.
        extFrom.add(sedonaLink);
        adds += 16;
      }
      else if (toNext == null)
      {
        extTo.add(sedonaLink);
        adds += 16;
      }
      else
      {
        // A link whose two ends are the same copy costs 16 bytes, and one between two different
        // copies costs 8.
        adds += (fromNext == toNext) ? 16 : 8;

        // Slot ids are used as indexes into the copy's type slot array, which matches the source
        // type because the copy was created with the same type.
        Slot fromSlot = fromNext.type.slots[sedonaLink.fromSlotId];
        Slot toSlot   = toNext.type.slots[sedonaLink.toSlotId];
        app.addLink(new OfflineLink(fromNext, fromSlot, toNext, toSlot));
      }
    }
    malloc += adds;
  }
  
  /**
   * Initializes the memory used, copy mode and maps to default values.
   */
  private final void initDefaults()
  {
    malloc = 0L;
    isUndo = false;
    // Copy mode is on by default, so defaultOnClone slots are reset unless setIsCopy(false) is
    // called.
    isCopy = true;    
    copyMap = new IntHashMap();
    links = new Array(Link.class);
    extFrom = new ArrayList();
    extTo = new ArrayList();
  }

  /**
   * Creates a copy utility for the given Sedona space.
   */
  public CopyUtil(BISedonaSpace sedonaSpace) throws Exception
  {
    // initialize the defaults
    initDefaults();
    
    // set the space
    this.sedonaSpace = sedonaSpace;
    
    // create the offline app from the space's schema
    app = new OfflineApp(this.sedonaSpace.getSchema());
  }
  
  BISedonaSpace sedonaSpace;
  final OfflineApp app;  // offline app holding the copies
  BValue[] copies;
  long malloc;       // bytes of memory needed by the copies
  boolean isUndo;    // copy or undo/redo copy mode
  boolean isCopy;    // copy mode
  IntHashMap copyMap;      // mapping from source component ids to their copies
  Array links;  // List of Links inside full sub-app tree
  ArrayList extFrom;       // List of inbound external source links
  ArrayList extTo;         // List of outbound external target links
}
