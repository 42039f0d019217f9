package com.tridium.nsedona.sys;

import com.tridium.nsedona.util.ValueUtil;
import com.tridium.space.BIGatewaySpace;
import com.tridium.sys.engine.NKnob;
import com.tridium.sys.engine.ProxyKnob;
import com.tridium.sys.registry.NAgentInfo;
import com.tridium.sys.registry.NTypeInfo;
import com.tridium.sys.schema.ComponentSlotMap;

import javax.baja.agent.AgentList;
import javax.baja.category.BCategoryMask;
import javax.baja.data.BIDataValue;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.registry.TypeInfo;
import javax.baja.security.PermissionException;
import javax.baja.sedona.sys.BISedonaComponent;
import javax.baja.sedona.sys.BSedonaAction;
import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BConversionLink;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Knob;
import javax.baja.sys.LinkCheck;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;
import javax.baja.util.Array;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbView;

import sedona.Bool;
import sedona.Buf;
import sedona.Component;
import sedona.Schema;
import sedona.Str;
import sedona.Value;
import sedona.offline.OfflineComponent;

public class
  BSedonaComponent
  extends BComponent
  implements BISedonaComponent
{
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /* <editor-fold defaultstate="collapsed" desc="slot definitions"> */

  public BWsAnnotation getWsAnnotation() { return (BWsAnnotation)get(wsAnnotation); }
  public void setWsAnnotation(BWsAnnotation v) { set(wsAnnotation, v, null); }
  public static final Property wsAnnotation = newProperty(Flags.HIDDEN, BWsAnnotation.DEFAULT, null);

  public BIcon getIcon() { return (BIcon)get(icon); }
  public void setIcon(BIcon v) { set(icon, v, null); }
  public static final Property icon = newProperty(Flags.HIDDEN, BIcon.std("object.png"), null);
  
  public BFwSedonaComponent get_sedcomp() { return (BFwSedonaComponent)get(_sedcomp); }
  public void set_sedcomp(BFwSedonaComponent v) { set(_sedcomp, v, null); }
  public static final Property _sedcomp = newProperty(Flags.READONLY | Flags.HIDDEN, new BFwSedonaComponent(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSedonaComponent.class);

  /* </editor-fold> */

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  public BSedonaComponent() {}
  
  public BSedonaComponent(Component s)
  {
    fwLoad(s);
  }

  public static BSedonaComponent makeUnloadedApp()
  {
    BSedonaComponent app = new BSedonaComponent();
    // Handle "0" makes the unloaded app resolve as h:0, so it can be found before its Sedona
    // component is loaded.
    app.slotmap().setHandle("0");
    app.setIcon(BIcon.std("database.png"));
    return app;
  }

////////////////////////////////////////////////////////////////
// BISedonaComponent
////////////////////////////////////////////////////////////////

  /**
   * Get the corresponding Sedona Type for this component.
   */
  public final sedona.Type stype() 
  { 
    Component myS = s();
    return myS == null ? null : myS.type; 
  }
  
  /**
   * Get the sedona component for this.
   */
  public final Component s() 
  {
    if (s == null) 
    {
      try
      {
        if (getSpace() == null)
          s = get_sedcomp().toSedonaComponent();
        else
        {
          // Inside a space the slots are loaded before the frozen _sedcomp is converted, and
          // component-valued properties are then moved after the others.
          loadSlots();
          s = get_sedcomp().toSedonaComponent();
          proxyReorder();
        }
        
        // The offline component takes the Niagara name, which may differ from the name stored in
        // _sedcomp.
        if (getName() != null)
          ((OfflineComponent)s).rename(getName());
      }
      catch (Schema.MissingKitManifestException e)
      {
        throw new BajaRuntimeException(e);
      }
      catch (PermissionException e)
      {
        throw new BajaRuntimeException(Lexicon.make("nsedona").getText("gateway.noPermission"), e);
      }
      catch (Exception e)
      {
        // Any other failure is printed and swallowed, leaving s null, so callers such as stype()
        // must cope with null.
        e.printStackTrace();
      }
      finally
      {
        // Runs whether or not loading succeeded, so broker properties are marked unloaded after
        // every attempt.
        slotmap().setBrokerPropsLoaded(false);
      }
    }
    return s;
  }



  /**
   * Move the component-valued dynamic properties after all other
   * dynamic properties.
   */
  private final void proxyReorder()
  {
    Array nonProxies = new Array(Property.class);
    Array proxies = new Array(Property.class);
    Property[] dynProperties = getDynamicPropertiesArray();
    for (int i=0; i<dynProperties.length; ++i)
    {
      if (get(dynProperties[i]).isComponent())
        proxies.add(dynProperties[i]);
      else
        nonProxies.add(dynProperties[i]);
    }
    nonProxies.addAll(proxies);
    reorder((Property[])nonProxies.trim(), Context.commit);
  }

  /**
   * Slots carrying a slotId facet are displayed by the friendly
   * form of their Sedona slot name.
   */
  public String getDisplayName(Slot slot, Context cx)
  {
    // Slots without a slotId facet are not Sedona slots and show their unescaped Niagara name
    // instead.
    final int id = slot.getFacets().geti("slotId", -1);
    if (id < 0)
      return SlotPath.unescape(slot.getName());
    else
      return TextUtil.toFriendly(toSlotName(id));
  }

  /**
   * Slots by Sedona id.
   */
  public final Slot[] slots()
  {
    // A copy is returned so callers cannot change the array indexed by Sedona id; mapSlots() must
    // have run first.
    return slots.clone();
  }

  public final Slot slot(int id)
  {
    return slots()[id];
  }
  
  /**
   * Get a slot by slotName or null if not found.
   * 
   * @param slotName  The same as Slot.getName()
   * @return          niagara slot
   */
  public final Slot slot(String slotName)
  {
    // A name counts only if the Sedona type defines it, so Niagara-only slots such as icon give
    // null.
    return stype().slot(slotName) == null ? null : getSlot(slotName);
  }

  /**
   * Get a properyt by propName or null if not found or if not a property.
   * 
   * @param propName  The same as Slot.getName()
   * @return          niagara property
   */
  public final Property prop(String propName)
  {
    Slot slot = slot(propName);
    return slot != null && slot.isProperty() ? slot.asProperty() : null;
  }

  /**
   * Get an action by actionName or null if not found or if not an action.
   * 
   * @param actionName  The same as Slot.getName()
   * @return            niagara action
   */
  public final Action action(String actionName)
  {
    Slot slot = slot(actionName);
    return slot != null && slot.isAction() ? slot.asAction() : null;
  }

  /**
   * Convenience method to get all my child Sedona components.
   */
  public final BSedonaComponent[] kids()
  {
    return (BSedonaComponent[])getChildren(BSedonaComponent.class);
  }

  /**
   * Convert sedona slotId into a valid niagara property key.
   */
  public final String toSlotName(int id)
  {
    return stype().slot(id).name;
  }

  /**
   * Convert niagara slot into a sedona slot type.
   */
  public final sedona.Slot sslot(Slot prop)
  {
    return sslot(prop.getName()); 
  }

  /**
   * Convert niagara slot name into a sedona slot type.
   */
  public final sedona.Slot sslot(String name)
  {
    return stype().slot(name);
  }

////////////////////////////////////////////////////////////////
// Map
////////////////////////////////////////////////////////////////

  /**
   * Map the slots from sedona to slots
   */
  protected synchronized Slot[] mapSlots()
  {
    if (slots != null) return slots;
    
    sedona.Slot[] sslots = s.type.slots;
    slots = new Slot[sslots.length];

    for (int i=0; i<sslots.length; ++i)
    {
      sedona.Slot sslot = sslots[i];
      // Slot ids must equal their array position because slots[] and syncSlot() index by Sedona
      // id.
      if (sslot.id != i) throw new IllegalStateException(sslot.name);

      String name = toSlotName(i);

      // Init facets
      BFacets facets = BFacets.make("slotId", BInteger.make(sslot.id));

      // Add other facets
      String[] keys = sslot.facets.keys();
      // Runtime slots start as transient and summary; boolean facets named after Niagara flags
      // then set or clear flag bits.
      int flags = sslot.isRuntime() ? Flags.TRANSIENT|Flags.SUMMARY : 0;
      for (int j=0; j<keys.length; ++j)
      {
        String key = keys[j];
        // config is not mapped
        if (key.equals("config"))
          continue;

        // Map any niagara flags
        Flags.Flag flag = Flags.getByName(key);
        if (flag != null)
        {
          try
          {
            // getb throws for a non-boolean facet value, and that exception drops the key through
            // to be mapped as an ordinary facet.
            if (sslot.facets.getb(key)) 
              flags |= flag.getMask();
            else 
              flags &= ~flag.getMask();

            continue;
          }
          catch (Exception e) 
          {
            // Some "Str" value, means we can't map to the niagara flag,
            // fall through and map to facet
          }
        }

        // Map as niagara facet
        BIDataValue v = (BIDataValue)ValueUtil.toNiagaraFacet(key, sslot.facets.get(key));
        
        // niagara facet key for unit is "units"
        if (key.equals("unit"))
          key = "units";
        
        // Each facet is added on top of the slotId facet, so slotId is present on every mapped
        // slot.
        facets = BFacets.make(facets, key, v);
      }

      // does the slot have a fieldEditor agent registered
      try
      {
        Array fieldEditors = findSlotFacets(s.type, sslot.name);
        if (fieldEditors.size() > 0)
        {
          // use the first fieldEditor found
          facets = BFacets.make(facets, BFacets.make("fieldEditor", (String)fieldEditors.get(0)));
        }
      }
      catch (Exception e)
      {
        log.error("could not get slotfacets for "+sslot.qname, e);
      }
      
      facets = removeInvalidFacets(sslot.qname, facets);
      
      // If there exists an overridden property by this name, then make
      // sure the facets match and reuse the Niagara slot
      Slot slot = getSlot(name);
      // A slot already defined under the same name is reused only if its facets match exactly;
      // otherwise mapping fails with an IllegalStateException.
      if (slot != null)
      {
        if (!slot.getFacets().equals(facets))
          throw new IllegalStateException("facet mismatch " + slot.getFacets() + " != " + facets);
        slots[i] = slot;
      }
      else
      {
        if (sslot.isProp())
        {
          facets = injectRangeFacets(sslot, facets);
          slots[i] = add(name, ValueUtil.toNiagara(sslot.type, sslot.facets), flags, facets, Context.commit);
        }
        else
          slots[i] = add(name, new BSedonaAction(sslot), flags, facets, Context.commit);
      }
    }
    
    return slots;
  }
  
  private final Array findSlotFacets(sedona.Type sedonaType, String slotName)
  {
    Array results = new Array();
    
    String qname = "sedona."+sedonaType.qname+"."+slotName+"#agent";
    String[] defs = Sys.getRegistry().getDefs(qname);
    for (int i=0; i<defs.length; ++i)
    {
      results.add(Sys.getType(defs[i]).getTypeInfo().toString());
    }
    
    if (sedonaType.base != null)
      results.addAll(findSlotFacets(sedonaType.base, slotName));
    
    return results;
  }

  private final BFacets removeInvalidFacets(String qname, BFacets facets)
  {
    String fieldEditor = facets.gets("fieldEditor", null);
    if (fieldEditor != null)
    {
      try
      {
        if (!(Sys.getRegistry().getType(fieldEditor).getInstance() instanceof BWbFieldEditor))
        {
          logFacetErr("fieldEditor", fieldEditor, qname, "not a BWbFieldEditor", null);
          facets = BFacets.makeRemove(facets, "fieldEditor");
        }
      }
      catch (TypeNotFoundException e)
      {
        logFacetErr("fieldEditor", fieldEditor, qname, "type not found", e);
        facets = BFacets.makeRemove(facets, "fieldEditor");
      }
    }
    return facets;
  }
  
  private final void logFacetErr(String key, Object value, String qname, String msg, Throwable cause)
  {
    log.error("Invalid facet '@"+key+'='+value+"' for slot "+qname+": "+msg, cause);
  }

  /**
   * Inject range facets if they don't exist for the prop type
   */
  private final BFacets injectRangeFacets(sedona.Slot slot, BFacets facets)
  {
    // Byte and short props get default ranges of 0..255 and 0..65535, and explicit min or max
    // facets are kept.
    char max;

    // Look for overflow on byte/short types
    switch (slot.type.id)
    {
      case ValueUtil.byteId: max = 0xff; break;   // byte
      case ValueUtil.shortId: max = 0xffff; break; // short
      default: return facets;
    }

    // Add min/max facets if they don't already exist
    BFacets r = facets;
    if (facets.get("min") == null) r = BFacets.make(r, BFacets.make("min", 0));
    if (facets.get("max") == null) r = BFacets.make(r, BFacets.make("max", max));
    return r;
  }

  /**
   * Config property synchronization.
   */
  public final void syncConfig()
  {
    sedona.Slot[] ss = s.type.slots;
    for (int i=0; i<ss.length; ++i)
    {
      sedona.Slot slot = ss[i];
      if (!slot.isConfig()) continue;
      syncSlot(i, slot);
    }
  }

  /**
   * Runtime property synchronization.
   */
  public final void syncRuntime()
  {
    sedona.Slot[] ss = s.type.slots;
    for (int i=0; i<ss.length; ++i)
    {
      sedona.Slot slot = ss[i];
      if (!slot.isRuntime()) continue;
      syncSlot(i, slot);
    }
  }

  /**
   * Update the property from the Sedona slot.
   */
  private final void syncSlot(int id, sedona.Slot slot)
  {
    Property prop = (Property)slots[id];
    Context cx = Context.commit;

    switch (slot.type.id)
    {
      case ValueUtil.boolId: // bool
        set(prop, BSedonaBoolean.fromBool((Bool)s.get(slot)), cx);
        break;

      case ValueUtil.byteId: // byte
      case ValueUtil.shortId: // short
      case ValueUtil.intId: // int
        setIntProp(prop, s.getInt(slot), cx);
        break;

      case ValueUtil.longId: // long
        setLong(prop, s.getLong(slot), cx);
        break;

      case ValueUtil.floatId: // float
        setFloat(prop, s.getFloat(slot), cx);
        break;

      case ValueUtil.doubleId: // double
        setDouble(prop, s.getDouble(slot), cx);
        break;

      case ValueUtil.bufId: // buf
        Value v = s.get(slot);
        // A buf slot may hold either a Str or a Buf, so it maps to a BString or a trimmed BBlob.
        if (v instanceof Str)
          set(prop, BString.make(((Str)v).val), cx);
        else
          set(prop, BBlob.make(((Buf)v).trim()), cx);
        break;

      default:
        throw new IllegalStateException("Unsupported Sedona property type: " + slot.type);
    }

    // Special handling for wsAnnotation
    if ("meta".equals(slot.name))
    {
      // The top two bytes of meta hold the wire sheet position, so 0x0A140000 gives the values 10
      // and 20.
      int meta = ((BInteger)get("meta")).getInt();
      BWsAnnotation wsa = BWsAnnotation.make((meta>>24) & 0xff, (meta>>16) & 0xff);
      set(wsAnnotation, wsa, cx);
    }
  }

  private final void setIntProp(Property prop, int val, Context cx)
  {
    // Enum-valued int props keep their BDynamicEnum type; the ordinal alone is replaced.
    if (get(prop) instanceof BDynamicEnum)
      set(prop, BDynamicEnum.make(val), cx);
    else
      setInt(prop, val, cx);
  }

  /**
   * Add any new child components, then reorder the COMP
   * slots to match the Sedona component.
   */
  public final void syncChildren()
  {
    // A Sedona-side rename is applied to this component through the parent before the children are
    // compared.
    if ((getName() != null) && (s.name() != null) && !(getName().equals(s.name())))
      getParent().asComponent().rename(getPropertyInParent(), s.name(), Context.commit);
    
    BSedonaComponent[] N = (BSedonaComponent[])getChildren(BSedonaComponent.class);
    sedona.Component[] S = s.getChildren();

    // Check for removed children
    for (int i=0; i<N.length; ++i)
    {
      boolean gotit = false;
      for (int j=0; !gotit && j<S.length; ++j)
        if (N[i].s.id() == S[j].id()) gotit = true;
      if (!gotit) 
        remove(N[i].getPropertyInParent(), Context.commit);
    }

    // Check for renamed and added children
    for (int i=0; i<S.length; ++i)
    {
      String slotName = S[i].name();
      // A child here by id under another name is renamed; one not here by name is added.
      for (int j=0; j<N.length; ++j)
        if (N[j].s.id() == S[i].id() && !slotName.equals(N[j].getName()))
          rename(N[j].getPropertyInParent(), slotName, Context.commit);
      if (get(slotName) == null)
      {
        // child has a fieldEditor
        Value fieldEditor = S[i].type.facet("fieldEditor", true);
        BFacets facets = BFacets.DEFAULT;
        if (fieldEditor != null)
          facets = BFacets.make(facets, BFacets.make("fieldEditor", fieldEditor.toString()));
        facets = removeInvalidFacets(slotName, facets);
        add(slotName, new BSedonaComponent(S[i]), 0, facets, Context.commit);
      }
    }

    // Reorder COMPs to match sedona
    N = (BSedonaComponent[])getChildren(BSedonaComponent.class);
    Property[] dynProperties = getDynamicPropertiesArray();
    Property[] propOrder = new Property[dynProperties.length];
    boolean moved = false;
    
    // The other dynamic properties keep their places; the children take the Sedona order in theirs
    for (int i=0; i<dynProperties.length; ++i)
    {
      // This compares a Property to a component class, so the test can only match if a Property is
      // also a BSedonaComponent.
      if (dynProperties[i] instanceof BSedonaComponent)
        throw new IllegalStateException("not frozen: " + dynProperties[i].getName());
      propOrder[i] = dynProperties[i];
    }
    
    // This loop relies on N and S having the same length after the removals and additions above.
    for (int i=0, at=0; i<N.length; ++i, ++at)
    {
      while (get(dynProperties[at]) != N[i]) ++at;
      // See if we got moved
      String name = S[i].name();
      if (!moved && !name.equals(N[i].getName()))
      {
        moved = true;
      }
        
      Property p = getProperty(name);
      propOrder[at] = p;
    }
    if (moved)
      reorder(propOrder, Context.commit);
  }

  /**
   * Syncronize links.  We build up an array of proposed links and
   * knobs, add the missing ones and remove the ones no longer there.
   */
  public final void syncLinks()
  {
    BLink[] proposed = mapLinks();
    mergeLinks(getLinks(), proposed);
    
    Knob[] proposedKnobs = mapKnobs();
    mergeKnobs(getKnobs(), proposedKnobs);
    
  }

////////////////////////////////////////////////////////////////
// Map Links
////////////////////////////////////////////////////////////////
  
  /**
   * Map links for this sedona component.
   */
  private final BLink[] mapLinks()
  {
    BISedonaSpace space = (BISedonaSpace)getComponentSpace();

    Array acc = new Array(BLink.class);
    sedona.Link[] links = s.links();
    for (int i=0; i<links.length; ++i)
    {
      sedona.Link link = links[i];
      // Only links into this component become BLinks; outgoing links become knobs in mapKnobs().
      if (link.toCompId != s.id()) continue;

      BOrd source = toOrd(link.fromCompId);
      sedona.Type fromType = space.loadSedonaComponent(link.fromCompId).type;
      String fromSlotName = fromType.slot(link.fromSlotId).name;
      
      String toSlotName = toSlotName(link.toSlotId);
      acc.add(new BLink(source, fromSlotName, toSlotName, true));
    }
    return (BLink[])acc.trim();
  }
 
  /**
   * This uses a Simplistic method of adding any links that are "missing".  Then
   * removing any Links that are "no longer there".
   */
  private final void mergeLinks(BLink[] existing, BLink[] proposed)
  {
    // Look through existing, compare against the proposal
    for (int e=0; e<proposed.length; ++e)
    {
      BLink p = proposed[e];
      for (int s=0; s<existing.length; ++s)
      {
        BLink ck = existing[s];
        if (ck == null) continue;
        
        if (p.equivalent(ck))
        {
          // Same, null out both elements so we don't try to remove/add.
          proposed[e] = null;
          existing[s] = null;
          break;
        }
      }
    }

    // Add the proposed links that were not matched above.
    for (int i=0; i<proposed.length; ++i)
    {
      if (proposed[i] != null)
        add(null, proposed[i], Context.commit);
    }

    // If we have any existing links left, they better be removed
    for (int i=0; i<existing.length; ++i)
    {
      if (existing[i] != null)
        remove(existing[i].getPropertyInParent(), Context.commit);
    }
  }

////////////////////////////////////////////////////////////////
// Map Knobs
////////////////////////////////////////////////////////////////
  
  private final Knob[] mapKnobs()
  {
    BISedonaSpace space = (BISedonaSpace)getComponentSpace();
    
    Array acc = new Array(Knob.class);
    sedona.Link[] links = s.links();
    Slot[] slots = slots();
    // See if there are any links with my ID as the fromCompId
    for (int i=0; i<links.length; ++i)
    {
      sedona.Link link = links[i];
      // Only links out of this component become knobs, which are the mirror image of the BLinks on
      // the target.
      if (link.fromCompId != s.id()) continue;

      // The knob id packs the target id (u2) and both slot ids (u1); the source is this component, so
      // each of its links gets its own id.
      int dbId = (link.toCompId << 16) | (link.fromSlotId << 8) | link.toSlotId;
      BOrd target = toOrd(link.toCompId);
      sedona.Type toType = space.loadSedonaComponent(link.toCompId).type;
      String toSlotName = toType.slot(link.toSlotId).name;
      acc.add(new ProxyKnob(dbId, this, slots[link.fromSlotId], target, toSlotName));
    }
    return (Knob[])acc.trim();
  }
  
  private final void mergeKnobs(Knob[] existing, Knob[] proposed)
  {
    // Look through existing, compare against the proposal
    for (int e=0; e<proposed.length; ++e)
    {
      Knob p = proposed[e];
      for (int s=0; s<existing.length; ++s)
      {
        Knob ck = existing[s];
        if (ck == null) continue;
        
        if (equivalent(p, ck))
        {
          // Same, null out both elements so we don't try to remove/add.
          proposed[e] = null;
          existing[s] = null;
          break;
        }
      }
    }

    // Install the proposed knobs that were not matched above.
    for (int i=0; i<proposed.length; ++i)
    {
      if (proposed[i] != null)
        slotmap().installKnob((NKnob)proposed[i], false);
    }

    // If we have any existing knobs left, they better be removed
    for (int i=0; i<existing.length; ++i)
    {
      if (existing[i] != null)
        slotmap().uninstallKnob((NKnob)existing[i]);
    }
  }
  
  private final boolean equivalent(Knob first, Knob second)
  {
    boolean equal = false;
    if (first.getSourceOrd().equals(second.getSourceOrd()) && 
      first.getSourceSlotName().equals(second.getSourceSlotName()) &&
      first.getTargetOrd().equals(second.getTargetOrd()) && 
      first.getTargetSlotName().equals(second.getTargetSlotName()))
    {
      equal = true;
    }
      
    
    return equal;
  }
  
////////////////////////////////////////////////////////////////
// 
////////////////////////////////////////////////////////////////
  
  /**
   * Once the parent is running, a sedona component may only have
   * a parent inside a BISedonaSpace.
   */
  public boolean isParentLegal(BComponent parent)
  {
    if (!parent.isRunning()) return super.isParentLegal(parent);
    
    boolean ok = false;
    if (parent.getSpace() instanceof BISedonaSpace && super.isParentLegal(parent))
      ok = true;
    return ok;
  }
  
  /**
   * Override makeLink() to return a plain BLink instead of
   * a BConversionLink.
   */
  public BLink makeLink(BComponent parent, Slot fromSlot, Slot toSlot, Context cx)
  {
    BLink link = super.makeLink(parent, fromSlot, toSlot, cx);
    if (link instanceof BConversionLink)
      link = new BLink(link.getSourceOrd(), link.getSourceSlotName(), link.getTargetSlotName(), true);
    return link;
  }
  
  /**
   * Check to make sure the link is between props.
   */
  protected LinkCheck doCheckLink(BComponent target, Slot fromSlot, Slot toSlot, Context cx)
  {
    // Only property-to-property links between non-buf values are allowed; the remaining checks are
    // done by the base class.
    if (fromSlot.isAction() || toSlot.isAction())
      return LinkCheck.makeInvalid("Linking actions not supported");
    
    Type fromType = fromSlot.asProperty().getType();
    Type toType  = toSlot.asProperty().getType();
    
    if (fromType.is(BBlob.TYPE) || fromType.is(BString.TYPE) ||
        toType.is(BBlob.TYPE)   || toType.is(BString.TYPE))
      return LinkCheck.makeInvalid("Linking a Buf property not supported");
    
    return super.doCheckLink(target, fromSlot, toSlot, cx);
  }
  
////////////////////////////////////////////////////////////////
// Override
////////////////////////////////////////////////////////////////

  /**
   * If the sedona slot is readonly, the niagara readonly
   * flag may not be cleared outside of a commit.
   */
  public void checkSetFlags(Slot slot, int flags, Context cx)
  {
    // Outside a commit, a slot that is readonly in Sedona may not lose the Niagara READONLY flag;
    // other flag changes pass.
    if (cx != Context.commit && sslot(slot).facets.getb("readonly") && 
        (flags & Flags.READONLY) == 0)
      throw new LocalizableRuntimeException(TYPE.getModule().getModuleName(), "flags.readonly");

    super.checkSetFlags(slot, flags, cx);
  }

  /**
   * Return all the agents supported by the Sedona kit.
   */
  public AgentList getAgents(Context cx)
  {
    sedona.Type type = stype();
    AgentList agents = super.getAgents(cx);

    // Remove any view agents other than the Sedona sheets
    for (int i=0; i<agents.size(); ++i)
    {
      TypeInfo agent = agents.get(i).getAgentType();
      if (agent.is(BWbView.TYPE))
      {
        String agentStr = agent.toString();

        if (!(agentStr.equals("nsedona:SedonaLinkSheet") ||
              agentStr.equals("nsedona:SedonaPropertySheet") || 
              agentStr.equals("nsedona:SedonaWireSheet") || 
              agentStr.equals("nsedona:SedonaSlotSheet")))
        {
          // The index steps back after a removal so the element that moves into this position is
          // not skipped.
          agents.remove(i--);
        }
      }
    }

    /*
     * Below the app level, except for folders, put the PropertySheet
     * ahead of the WireSheet.
     */
    
    if ((type != null) && (type.base != null) && !type.is(type.schema.type("sys::Folder")))
    {
      int prop = agents.indexOf("nsedona:SedonaPropertySheet");
      int wire = agents.indexOf("nsedona:SedonaWireSheet");
      if ((prop >= 0) && (wire >= 0) && (wire < prop))
        agents.swap(wire, prop);
    }

    // Make SlotSheet the bottom-most
    agents.toBottom("nsedona:SedonaSlotSheet");
    
    // Also bottom one view that should never be default
    agents.toBottom("workbench:LinkSheet");

    // Add any component agents from registry, we need to
    // traverse up the inheritance hiearchy for sedona component
    // definitions, and add any of them listed first in the list
    // since we inherit agents from sedona parents.
    for (; type != null && type.isaComponent(); type = type.base)
    {
      try
      {
        String qname = "sedona."+type.qname+"#agent";
        String[] defs = Sys.getRegistry().getDefs(qname);
        // Defs are inserted at the front in reverse, so each type keeps its registry order, and
        // base types end up ahead of subtypes.
        for (int i=defs.length-1; i>=0; --i)
        {
          NTypeInfo agentTi = ((NTypeInfo)Sys.getType(defs[i]).getTypeInfo());
          agents.add(0, new NAgentInfo(agentTi));
        }
      }
      catch (Exception e)
      {
        log.error("could not get agents for "+type.qname, e);
      }
    }

    // Return the updated list
    return agents;
  }
  
  // Cached toString, set when the sedona component is loaded.
  private String tostr;
  
  public String toString(Context cx)
  {
    return tostr == null ? super.toString(cx) : tostr; 
  }
  public String getTypeDisplayName(Context cx) { return stype().qname; }

  public BCategoryMask getAppliedCategoryMask() 
  { 
    BCategoryMask mask = super.getAppliedCategoryMask();
    // In a gateway space, permissions come from the gateway's category mask instead of this
    // component's own.
    if (getSpace() instanceof BIGatewaySpace)
      mask = ((BIGatewaySpace)getSpace()).getGateway().getAppliedCategoryMask();
    
    return mask; 
  }

  
  public Object fw(int id, Object a, Object b, Object c, Object d)
  {
    // load call carrying the sedona component
    if (id == 9900) fwLoad((Component)a);
    
    return super.fw(id, a, b, c, d);
  }
  
  private final void fwLoad(Component s)
  {
    // Order matters: s and _sedcomp must be set before mapSlots(), which reads s.type, and
    // syncConfig() needs the mapped slots.
    this.s = s;
    set(_sedcomp, new BFwSedonaComponent(s), Context.commit);
    this.tostr = s.type.qname + " [" + s.name() + ':' + s.id() + ']';

    // The handle is the Sedona id, which is what makes the "h:" ords from toOrd() resolve.
    slotmap().setHandle(Integer.toString(s.id()));
    
    // Check for icon facet
    Str icon = (Str)s.type.facet("niagaraIcon", true);
    if (icon != null) setIcon(BIcon.make(icon.val));
    
    mapSlots();
    syncConfig();
  }
  
////////////////////////////////////////////////////////////////
// Utilities
////////////////////////////////////////////////////////////////

  /**
   * Convert Sedona component id to a BOrd.
   */
  public static BOrd toOrd(int id)
  {
    return BOrd.make("h:"+id);
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  // fw id 1 returns the component's slot map
  protected final ComponentSlotMap slotmap() { return (ComponentSlotMap)fw(1); }
  
  public Component s;
  private Slot[] slots;
  private final static Log log = Log.getLog("sedona.component");

  
  public void spy(SpyWriter out)
    throws Exception
  {
    Component myS = s();
    
    try
    {
      out.startProps("Sedona");
      out.prop("sedona.id", myS.id());
      out.prop("sedona.name", myS.name());
      out.prop("sedona.parent", myS.getParent() == null ? "null" : myS.getParent().id()+"");
      out.prop("kit.name", myS.type.manifest.kit.name);
      out.prop("kit.version", myS.type.manifest.kit.version);
      out.prop("kit.checksum", "0x"+Integer.toHexString(myS.type.manifest.kit.checksum));
      out.prop("type.qname", myS.type.qname);
      out.prop("type.id", myS.type.id);
      out.prop("type.schema", myS.type.schema);
      out.endProps();
    }
    catch (Exception e)
    {
      // Try to just dump rest of info in case sedona is broken
      e.printStackTrace();
    }
    
    super.spy(out);
    
  }
  
}
