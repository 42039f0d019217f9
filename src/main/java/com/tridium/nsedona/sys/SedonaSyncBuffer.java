/*
 * Applies a batch of Niagara sync operations to a Sedona space by turning each one into a
 * BISedonaSpace call. commit walks the queued ops in order, dispatching sets, adds, removes,
 * renames and reorders. Each component add records an old-id to new-component mapping and the
 * component's links in the LinkManager. The LinkManager replays those links only after every op
 * has run, so links between components created in the same batch can resolve. Parent/child facet
 * checks, on by default, gate each component add, and AutoCommitBuffer commits after every single
 * add.
 */
package com.tridium.nsedona.sys;

import com.tridium.nsedona.util.ValueUtil;
import com.tridium.util.ObjectUtil;

import javax.baja.log.Log;
import javax.baja.space.BComponentSpace;
import javax.baja.sync.AddOp;
import javax.baja.sync.RemoveOp;
import javax.baja.sync.RenameOp;
import javax.baja.sync.ReorderOp;
import javax.baja.sync.SetOp;
import javax.baja.sync.SyncOp;
import javax.baja.sync.Transaction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.IllegalChildException;
import javax.baja.sys.IllegalParentException;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.util.Array;
import javax.baja.util.BWsAnnotation;
import javax.baja.util.IntHashMap;
import javax.baja.util.TextUtil;

import sedona.Component;
import sedona.Int;
import sedona.Link;
import sedona.Schema;
import sedona.Slot;
import sedona.Type;
import sedona.Value;

public class SedonaSyncBuffer
  extends Transaction
{

  /**
   * When disabled, checkAllowed accepts every parent and child pair, so adds ignore the allowChild
   * and allowParent facets.
   */
  public void setParentChildChecksEnabled(boolean enabled)
  {
    checkParentChild = enabled;
  }

  /**
   * The cx argument is not passed on. Any op id other than the five handled aborts the commit with
   * UnsupportedOperationException, and ops applied before it stay applied.
   */
  public void commit(Context cx)
    throws Exception
  {
    SyncOp[] ops = list();
    // individual ops are applied without a context
    Context opCx = null;
    for(int i = 0; i < ops.length; i++)
    {
      SyncOp op = ops[i];
      switch(op.getId())
      {
      case 115: // 's'
        set((SetOp)op, opCx);
        break;

      case 97: // 'a'
        add((AddOp)op, opCx);
        break;

      case 118: // 'v'
        remove((RemoveOp)op, opCx);
        break;

      case 114: // 'r'
        rename((RenameOp)op, opCx);
        break;

      case 111: // 'o'
        reorder((ReorderOp)op, opCx);
        break;

      default:
        throw new UnsupportedOperationException(op.getClass().getName());
      }
    }

    // Links run last, after every add in the batch has registered its new component, so both ends
    // can be looked up.
    linkManager.process();
  }

  protected void set(SetOp op, Context cx)
    throws Exception
  {
    BSedonaComponent component = (BSedonaComponent)op.getComponent();
    Property prop = component.getProperty(op.getSlotName());
    BValue bval = op.getValue();
    Slot slot = null;
    // The workspace annotation has no Sedona slot of its own, so it is packed into the meta Int
    // slot instead.
    if(prop == BSedonaComponent.wsAnnotation)
    {
      BWsAnnotation wa = (BWsAnnotation)bval;
      Slot metaSlot = component.s().slot("meta");
      Int svInt = (Int)component.s().get(metaSlot);
      int iVal = svInt.val;
      // Keeps the low 16 bits of meta, then places p at bit 24 and q at bit 16. For meta 0x1234
      // with p=2 and q=3, the result is 0x02031234.
      iVal = iVal & 0xffff;
      iVal |= (wa.p << 24 | wa.q << 16);
      bval = BInteger.make(iVal);
      slot = metaSlot;
    }
    else
    {
      slot = component.sslot(prop);
    }
    // The Niagara value must be a BSimple; it is converted to the Sedona type declared by the
    // slot.
    Value sval = ValueUtil.toSedona(slot.type, (BSimple)bval);
    space.set(component, slot, sval);
  }

  protected void add(AddOp op, Context cx)
    throws Exception
  {
    // Links go to addLink and Sedona components go to addComponent; any other child type is
    // refused.
    BValue obj = op.getValue();
    if(obj instanceof BLink)
    {
      addLink(op, (BLink)obj, cx);
      return;
    }
    if(obj instanceof BSedonaComponent)
    {
      addComponent(op, (BSedonaComponent)obj, cx);
      return;
    }
    else
    {
      throw new IllegalChildException("baja", "IllegalChildException.parentAndChild", new Object[] {
        "SedonaComponent", obj.getType()
      });
    }
  }

  protected void addLink(AddOp op, BLink link, Context cx)
    throws Exception
  {
    BSedonaComponent to = (BSedonaComponent)op.getComponent();
    // The source component is found by resolving the link's source ord against the space. Both
    // slot names are then mapped to Sedona slots before the space call.
    BSedonaComponent from = (BSedonaComponent)link.getSourceOrd().get((BObject)space);
    Slot toSlot = to.sslot(link.getTargetSlotName());
    Slot fromSlot = from.sslot(link.getSourceSlotName());
    space.addLink(from.s(), fromSlot, to.s(), toSlot);
  }

  protected void addComponent(AddOp op, BSedonaComponent component, Context cx)
    throws Exception
  {
    // The parent is the component the op targets, and facets are checked before anything is
    // created.
    BSedonaComponent parent = (BSedonaComponent)op.getComponent();
    checkAddParentChildFacets(parent, component, cx);
    // Config values are gathered in the order returned by configProps, and the array is handed to
    // the space in that order.
    Slot slots[] = component.s().type.configProps();
    Value config[] = new Value[slots.length];
    for(int i = 0; i < config.length; i++)
    {
      Value val = component.s().get(slots[i]);
      if(slots[i].name.equals("meta"))
      {
        int iVal = ((Int)val).val;
        BWsAnnotation wsa = component.getWsAnnotation();
        // Here meta keeps only its low 8 bits and takes p and q from the annotation. For meta
        // 0x1234 with p=2 and q=3, the result is 0x02030034.
        val = Int.make(wsa.p << 24 | wsa.q << 16 | iVal & 0xff);
      }
      config[i] = val;
    }

    String name = op.getSlotName();
    assertName(name);
    // The space returns the new component. Its children are then added beneath it recursively,
    // with the op's flags plus TRANSIENT.
    BSedonaComponent newComp = space.addComponent(parent.s(), component.s().type, name, config);
    BComponent children[] = component.getChildComponents();
    for(int i = 0; i < children.length; i++)
    {
      BSedonaComponent child = (BSedonaComponent)children[i];
      AddOp a = new AddOp(newComp, child.getName(), child, op.getFlags() | Flags.TRANSIENT, op.getFacets());
      addComponent(a, child, cx);
    }

    // Maps the old id to the new component so the LinkManager can rewire links after the batch. A
    // link whose other end was not added in this batch is later skipped with a warning.
    linkManager.map(component.s().id(), newComp.s());
    Link links[] = component.s().links();
    for(int i = 0; i < links.length; i++)
      linkManager.add(links[i]);

  }

  /**
   * Checks both directions: the parent must allow the child's type, and the child must allow the
   * parent's type. A failure raises IllegalChildException or IllegalParentException respectively.
   */
  private final void checkAddParentChildFacets(BSedonaComponent parent, BSedonaComponent child, Context cx)
    throws Exception
  {
    Type parentType = parent.s().type;
    Type childType = child.s().type;
    if(!checkAllowed(parentType, "allowChild", childType))
      throw new IllegalChildException("baja", "IllegalChildException.parentAndChild", new Object[] {
        parentType.qname, childType.qname
      });
    if(!checkAllowed(childType, "allowParent", parentType))
      throw new IllegalParentException("baja", "IllegalParentException.parentAndChild", new Object[] {
        parentType.qname, childType.qname
      });
  }

  /**
   * Walks from type up through its component base types, and the first type that declares the
   * facet decides. Entries without ':' are qualified with that type's kit name, and names the
   * schema cannot resolve are skipped. If testType matches no entry, the result is false. If no
   * type in the chain declares the facet, or checks are disabled, the result is true.
   */
  private final boolean checkAllowed(Type type, String facetName, Type testType)
  {
    if(!checkParentChild)
      return true;
    Schema s = type.schema;
    do
    {
      String val = type.facets.gets(facetName);
      String kitName = type.kit.name;
      if(val != null)
      {
        String kids[] = TextUtil.splitAndTrim(val, ',');
        for(int i = 0; i < kids.length; i++)
        {
          Type kid = null;
          if(kids[i].indexOf(':') >= 0)
            kid = s.type(kids[i]);
          else
            kid = s.type(kitName + "::" + kids[i]);
          if(kid != null && testType.is(kid))
            return true;
        }

        return false;
      }
      type = type.base;
    } while(type != null && type.isaComponent());
    return true;
  }

  protected void remove(RemoveOp op, Context cx)
    throws Exception
  {
    // The child is read first to tell a component from a link; any other kind of child is only
    // logged.
    BValue kid = op.getComponent().get(op.getSlotName());
    if(kid instanceof BSedonaComponent)
    {
      space.removeComponent(((BSedonaComponent)kid).s());
      return;
    }
    if(kid instanceof BLink)
    {
      BLink link = (BLink)kid;
      BSedonaComponent to = (BSedonaComponent)op.getComponent();
      BSedonaComponent from = (BSedonaComponent)link.getSourceOrd().get((BObject)space);
      Slot toSlot = to.sslot(link.getTargetSlotName());
      Slot fromSlot = from.sslot(link.getSourceSlotName());
      space.removeLink(from.s(), fromSlot, to.s(), toSlot);
    }
    else
    {
      log.warning("Unsupported remove: " + op);
    }
  }

  protected void rename(RenameOp op, Context cx)
    throws Exception
  {
    // The old name locates the child, which must be a BSedonaComponent. The new name is validated
    // before the space renames the child.
    BSedonaComponent owner = (BSedonaComponent)op.getComponent();
    BSedonaComponent kid = (BSedonaComponent)owner.get(op.getOldName());
    String name = op.getNewName();
    assertName(name);
    space.rename(kid.s(), name);
  }

  protected void reorder(ReorderOp op, Context cx)
    throws Exception
  {
    BSedonaComponent component = (BSedonaComponent)op.getComponent();
    String names[] = op.getOrder();
    Property slots[] = new Property[names.length];
    Array vals = new Array(BSedonaComponent.class);
    // Only children that are Sedona components contribute to the order, so links and other slots
    // in the name list are dropped.
    for(int i = 0; i < names.length; i++)
    {
      slots[i] = component.getProperty(names[i]);
      BValue v = component.get(names[i]);
      if(v instanceof BSedonaComponent)
        vals.add(v);
    }

    int order[] = new int[vals.size()];
    // The space receives component ids in the requested order, not names.
    for(int i = 0; i < vals.size(); i++)
      order[i] = ((BSedonaComponent)vals.get(i)).s().id();

    space.reorder(component.s(), order);
  }

  private void init()
  {
    checkParentChild = true;
  }

  /**
   * The space must also be a BComponentSpace, because the superclass takes it as one.
   */
  public SedonaSyncBuffer(BISedonaSpace space, Context cx)
  {
    super((BComponentSpace)space, cx);
    init();
    checkParentChild = true;
    this.space = space;
    linkManager = new LinkManager(space);
  }

  /**
   * Returns name unchanged if it is free. Otherwise it strips trailing digits (never the first
   * character) and appends 1 to 9, then 10 to 99, and so on up to five digits. The base is trimmed
   * so that base plus the smallest number of each round fits in 7 characters. If "longname" is
   * taken, candidates start at "longna1"; if "add12" is taken, they start at "add1". It throws
   * once 1 through 99999 are all taken.
   */
  public static String generateUniqueName(String name, ObjectUtil.NameContainer container)
  {
    if(!container.contains(name))
      return name;
    String base = name;
    int digitIndex = -1;
    for(int i = name.length() - 1; i > 0 && Character.isDigit(name.charAt(i)); i--)
      digitIndex = i;

    if(digitIndex != -1)
      base = name.substring(0, digitIndex);
    for(int i = 1; i <= 5; i++)
    {
      int base10 = 1;
      if(i != 1)
        base10 = (int)Math.pow(10D, i - 1);
      int min = base10;
      int max = (int)Math.pow(10D, i);
      // shorten the base so that the candidate name fits in 7 characters
      for(; (base + min).length() > 7; base = base.substring(0, base.length() - 1));
      for(int j = min; j < max; j++)
      {
        String testName = base + j;
        if(!container.contains(testName))
          return testName;
      }

    }

    throw new IllegalStateException("Could not generate a unique name");
  }

  /**
   * Component.checkName returns an error key, or null if the name is acceptable; the key selects
   * the localized invalidName message.
   */
  protected void assertName(String name)
  {
    String err = Component.checkName(name);
    if(err != null)
      throw new LocalizableRuntimeException("nsedona", "invalidName." + err, new Object[] {
        name
      });
  }

  protected final BISedonaSpace space;
  protected final LinkManager linkManager;
  /**
   * True by default; it can be turned off through setParentChildChecksEnabled.
   */
  private boolean checkParentChild;
  public static final Log log = Log.getLog("sedona.syncBuf");

  /**
   * During a commit, collects links and a map from old component ids to new components. process
   * then recreates the links between the new components in one pass.
   */
  public static final class LinkManager
  {

    public final void map(int fromCompId, Component to)
    {
      map.put(fromCompId, to);
    }

    public final void add(Link link)
    {
      // A link already in the list is not queued again.
      if(!links.contains(link))
        links.add(link);
    }

    public final void process()
      throws Exception
    {
      try
      {
        for(int i = 0; i < links.size(); i++)
        {
          Link link = (Link)links.get(i);
          // Link ends are old component ids, looked up in the map, and their slots are found by id
          // on the new components' types.
          Component from = (Component)map.get(link.fromCompId);
          Component to = (Component)map.get(link.toCompId);
          if(from != null && to != null)
          {
            Slot fromSlot = from.type.slot(link.fromSlotId);
            Slot toSlot = to.type.slot(link.toSlotId);
            space.addLink(from, fromSlot, to, toSlot);
          }
          else
          {
            SedonaSyncBuffer.log.warning("external link not added: " + link);
          }
        }

      }
      finally
      {
        // Clearing in finally means a failed process leaves no stale links or ids behind for the
        // next commit.
        SedonaSyncBuffer.log.trace("finish link manager process");
        links.clear();
        map.clear();
      }
    }

    private final void init()
    {
      links = new Array(Link.class);
      map = new IntHashMap();
    }

    public LinkManager(BISedonaSpace space)
    {
      init();
      this.space = space;
    }

    protected final BISedonaSpace space;
    protected Array links;
    protected IntHashMap map;
  }


  public static class AutoCommitBuffer
    extends SedonaSyncBuffer
  {

    /**
     * Queues the op and commits at once. Checked exceptions come back wrapped in
     * BajaRuntimeException, while runtime exceptions pass through unchanged.
     */
    public synchronized void add(SyncOp op)
    {
      super.add(op);
      try
      {
        commit(Context.commit);
      }
      catch(RuntimeException e)
      {
        throw e;
      }
      catch(Exception e)
      {
        throw new BajaRuntimeException(e);
      }
    }

    public AutoCommitBuffer(BISedonaSpace space, Context cx)
    {
      super(space, cx);
    }
  }

}
