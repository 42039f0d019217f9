/*
 * Presents an offline Sedona app, read from a .sax XML or a binary file, as a Baja component space
 * whose tree is made of BSedonaComponent wrappers. Loading decodes the file into an OfflineApp,
 * wraps its components and records each component with its wrapper in map. Edits arriving through
 * the sync buffers change the OfflineApp first and then resync the affected wrappers, which they
 * find through map. Saving writes the app back in the format given by the file's extension, and
 * can first rebuild it under another schema. The fields app, map and saxFile are shared by all
 * these paths.
 */
package com.tridium.nsedona.sax;

import com.tridium.nsedona.CopyUtil;
import com.tridium.nsedona.IntraMoveSedona;
import com.tridium.nsedona.SedonaDeleteOp;
import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.sys.SedonaSyncBuffer;
import com.tridium.nsedona.util.ValueUtil;
import com.tridium.util.FileLock;
import com.tridium.util.ObjectUtil;

import java.io.OutputStream;
import java.util.HashMap;

import javax.baja.log.Log;
import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.space.BComponentSpace;
import javax.baja.space.LoadCallbacks;
import javax.baja.space.Mark;
import javax.baja.sync.SyncBuffer;
import javax.baja.sync.Transaction;
import javax.baja.sync.TrapToSyncBuffer;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.CopyHints;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;

import sedona.Buf;
import sedona.Component;
import sedona.Link;
import sedona.Schema;
import sedona.Slot;
import sedona.Value;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;
import sedona.offline.OfflineLink;
import sedona.util.FileUtil;

public class BSaxSpace
    extends BComponentSpace
    implements BISedonaSpace
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BSaxSpace.class);

////////////////////////////////////////////////////////////////
// Logging
////////////////////////////////////////////////////////////////

  public static final Log log = Log.getLog("sedona.sax.space");
  public static final Lexicon lex = Lexicon.make(BSaxSpace.class);

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  OfflineApp app;

////////////////////////////////////////////////////////////////
// Loading
////////////////////////////////////////////////////////////////
  private final void loadAppTree(BSaxFile file)
  {
    saxFile = file;  // must set saxFile before calling loadApp
    app = loadApp(saxFile);

    // create a BORD for each sedona Component
    BSedonaComponent rootC = new BSedonaComponent(app);
    // Walks the decoded tree until every component has a wrapper, attaching each child wrapper
    // under its parent by the child's Sedona name.
    Array q = new Array(BSedonaComponent.class);
    q.push(rootC);
    while (!q.isEmpty())
    {
      BSedonaComponent ord = (BSedonaComponent)q.pop();
      Component offComp = ord.s();
      // edits find each wrapper here, also one whose own slots are never loaded
      map.put(offComp, ord);
      Component[] kids = offComp.getChildren();
      for (int i=0; i<kids.length; ++i)
      {
        BSedonaComponent child = new BSedonaComponent(kids[i]);
        ord.add(kids[i].name(), child);
        q.add(child);
      }
    }

    // set as the root component of the space
    setRootComponent(rootC);

    // now that the ords are loaded into the space, sync
    // the config and links of each ord
    BComponent[] comps = getAllComponents();
    // Runs only after setRootComponent, since getAllComponents reads the tree through the root
    // just installed.
    for (int i=0; i<comps.length; ++i)
    {
      ((BSedonaComponent)comps[i]).syncConfig();
      ((BSedonaComponent)comps[i]).syncLinks();
    }
  }

  private final OfflineApp loadApp(BSaxFile file)
  {
    // Both decoders read from the same file stream; a name ending in ".sax" selects XML decoding,
    // and any other name selects binary.
    try
    {
      // if filename is XML file, decode it
      if (file.getFileName().endsWith(".sax"))
        return OfflineApp.decodeAppXml(file.getFileName(), file.getInputStream());

      // otherwise assume binary file
      else
        return OfflineApp.decodeAppBinary(file.getInputStream());
    }
    catch (Schema.MissingKitManifestException e)
    {
      // A missing kit manifest is wrapped as it is, while any other failure gets a message naming
      // the file's ord.
      throw new BajaRuntimeException(e);
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException("Cannot load sax file: " + file.getAbsoluteOrd(), e);
    }
  }

  /**
   * Lazily fills a wrapper's children when the space asks for its slots, and copies values through
   * CopyUtil.
   */
  class SaxLoadCallbacks extends LoadCallbacks
  {
    final BSaxSpace space = BSaxSpace.this;
    public BValue[] newCopy(BValue[] args, CopyHints hints)
    {
      try
      {
        return CopyUtil.copyFrom(space, args);
      }
      catch (Exception e)
      {
        throw new BajaRuntimeException(e);
      }
    }

    /**
     * Registers the wrapper in map and adds a wrapper for each child whose name isn't already a
     * slot, so a second load leaves existing children alone.
     */
    public void loadSlots(BComponent c)
    {
      BSedonaComponent s = (BSedonaComponent)c;
      Component offComp = s.s();
      space.map.put(offComp, c);
      Component[] kids = offComp.getChildren();
      for (int i=0; i<kids.length; ++i)
      {
        try
        {
          BSedonaComponent child = new BSedonaComponent(kids[i]);

          // check if exists before adding
          BComponent existing = (BComponent)c.get(child.s().name());
          if (existing == null)
            c.add(child.s().name(), child, Context.commit);
        }
        catch (Exception e)
        {
          // A failing child is printed and skipped, and the loop goes on with the remaining
          // children.
          e.printStackTrace();
        }
      }
    }
  }

////////////////////////////////////////////////////////////////
// State
////////////////////////////////////////////////////////////////
  public void setParentChildChecksEnabled(boolean b) { this.enableParentChildChecks = b; }
  /**
   * Set by any change notification through modified, and cleared only after a save succeeds.
   */
  public boolean isModified()
  {
    return modified;
  }

  public void modified(BComponent comp, Context cx)
  {
    // flag that the space has been changed
    this.modified = true;
  }

////////////////////////////////////////////////////////////////
// Sedona Database Access
////////////////////////////////////////////////////////////////

  public Transaction newTransaction(Context cx)
  {
    // Each transaction takes the parent-child check flag as it is now, so a later
    // setParentChildChecksEnabled affects only buffers created afterwards.
    SedonaSyncBuffer result = new SedonaSyncBuffer(this, cx);
    result.setParentChildChecksEnabled(this.enableParentChildChecks);
    return result;
  }

  public Schema getSchema() throws Exception
  {
    return app.schema;
  }

  public Component newInstance(String typeName) throws Exception
  {
    // An unknown type name throws; the new component has no parent and is not added to the app.
    sedona.Type kitType = getSchema().type(typeName);
    if (kitType == null)
      throw new IllegalArgumentException("Unknown type: " + typeName);
    return new OfflineComponent(kitType);
  }

  public Component loadSedonaComponent(int compId)
  {
    return app.lookup(compId);
  }

  public void set(BSedonaComponent comp, Slot slot, Value value) throws Exception
  {
    log.trace("set: " + comp + '.' + slot.name + " -> " + value);
    comp.s().set(slot, value);
    // A config slot refreshes the wrapper's config, while any other slot refreshes its runtime
    // values.
    if (slot.isConfig())
      comp.syncConfig();
    else
      comp.syncRuntime();
  }

  public BSedonaComponent addComponent(Component parent,
                                       sedona.Type kitType,
                                       String name, Value[] values) throws Exception
  {
    OfflineComponent offComp = new OfflineComponent(kitType, name);
    Slot[] c = kitType.configProps();
    // Values must match the type's config props one to one in count and type id, and string-backed
    // props need string values; for example, a type with 3 config props given 2 values throws
    // before anything is added.
    if (c.length != values.length)
      throw new IllegalArgumentException("Config props don't match type's definition: " + kitType + " (" + c.length + " != " + values.length + ")");
    for(int i=0; i<values.length; ++i)
    {
      Slot slot = c[i];
      int actualType = values[i].typeId();
      if (slot.isAsStr() && actualType != ValueUtil.strId)
        throw new IllegalArgumentException("Config props don't match type's definition: " + kitType + " (" + c[i].name + ' ' + c[i].type + " != " + values[i].getClass().getName() + ")");
      if (!slot.isAsStr() && slot.type.id != actualType)
        throw new IllegalArgumentException("Config props don't match type's definition: " + kitType + " (" + c[i].name + ' ' + c[i].type + " != " + values[i].getClass().getName() + ")");
      offComp.set(c[i], values[i]);
    }

    app.add((OfflineComponent)parent, offComp);
    // Ids are assigned after the add, so the id in the trace below belongs to the new component.
    app.assignIds();

    // The parent's wrapper must already be in map; syncChildren creates the child's wrapper, which
    // is then fetched by name and recorded.
    BSedonaComponent bparent = (BSedonaComponent)map.get(parent);
    bparent.syncChildren();
    log.trace("addComponent: " + name + " [" + kitType + "] id=" + offComp.id() + " on " + parent.name());

    // get reference to new component from the parent BORD
    BSedonaComponent ret = (BSedonaComponent)bparent.get(offComp.name());
    map.put(offComp, ret);
    return ret;
  }

  public void addLink(Component src, Slot srcSlot,  Component dst, Slot dstSlot) throws Exception
  {
    OfflineLink link = new OfflineLink((OfflineComponent)src, srcSlot, (OfflineComponent)dst, dstSlot);
    log.trace("addLink: " + link);
    app.addLink(link);

    // Both ends' wrappers resync, since a link shows on its source and on its target.
    BSedonaComponent bsrc = (BSedonaComponent)map.get(src);
    BSedonaComponent bdst = (BSedonaComponent)map.get(dst);
    bsrc.syncLinks();
    bdst.syncLinks();
  }

  public void removeComponent(Component comp) throws Exception
  {
    Component parent = comp.getParent();

    // save kids and links so we can rebuild ORDs
    Link[] links = comp.links();
    // Children go first, depth first, so every descendant is out of the app before this component
    // is.
    OfflineComponent[] kids = ((OfflineComponent)comp).children();

    // delete the child components
    for (int i=0; i<kids.length; ++i)
      removeComponent(kids[i]);

    // now delete myself
    log.trace("removeComponent: " + comp.name() + " [id=" + comp.id() + "] from " + parent.name());
    app.remove((OfflineComponent)comp);

    // For each saved link the other end is resynced: a link from id 5 to id 9, when removing 5,
    // resyncs 9. The null check skips an end that lookup no longer finds.
    for (int i=0; i<links.length; ++i)
    {
      OfflineComponent linkComp = null;
      if (links[i].fromCompId == comp.id())
        linkComp = app.lookup(links[i].toCompId);
      else
        linkComp = app.lookup(links[i].fromCompId);

      if (linkComp != null)
      {
        BSedonaComponent bcomp = (BSedonaComponent)map.get(linkComp);
        bcomp.syncLinks();
      }
    }
    BSedonaComponent bparent = (BSedonaComponent)map.get(parent);
    bparent.syncChildren();
  }

  public void removeLink(Component src, Slot srcSlot,  Component dst, Slot dstSlot) throws Exception
  {
    OfflineLink link = new OfflineLink((OfflineComponent)src, srcSlot, (OfflineComponent)dst, dstSlot);
    log.trace("removeLink: " + link);
    app.removeLink(link);

    BSedonaComponent bsrc = (BSedonaComponent)map.get(src);
    BSedonaComponent bdst = (BSedonaComponent)map.get(dst);
    bsrc.syncLinks();
    bdst.syncLinks();
  }

  public void rename(Component comp, String name) throws Exception
  {
    log.trace("rename: " + comp.name() + " -> " + name);
    ((OfflineComponent)comp).rename(name);
    BSedonaComponent bcomp = (BSedonaComponent)map.get(comp);
    // Resyncs the children of the renamed component's own wrapper.
    bcomp.syncChildren();
  }

  public void reorder(Component comp, int[] order) throws Exception
  {
    // The index text is built only when tracing is on; order {2,0,1} on "a" logs "reorder: a
    // [2,0,1]".
    if (log.isTraceOn())
    {
      StringBuffer indexStr = new StringBuffer("reorder: ").append(comp.name()).append(" [");
      for (int i=0; i<order.length; ++i)
      {
        if (i>0) indexStr.append(",");
        indexStr.append(order[i]);
      }
      indexStr.append("]");
      log.trace(indexStr.toString());
    }
    app.reorder((OfflineComponent)comp, order);
    BSedonaComponent bcomp = (BSedonaComponent)map.get(comp);
    bcomp.syncChildren();
  }

////////////////////////////////////////////////////////////////
// Navigation
////////////////////////////////////////////////////////////////
  public boolean isSpaceReadonly()
  {
    // An unmounted space has no file and reports itself writable.
    if (saxFile != null)
      return saxFile.isReadonly();
    else
      return false;
  }
  public boolean isMounted()
  {
    boolean result = false;
    // Mounted exactly while saxFile is set; close clears it.
    if (saxFile != null)
      result = true;
    return result;
  }
  public BHost getHost()
  {
    if (saxFile == null)
      return null;
    return saxFile.getHost();
  }
  public BISession getSession()
  {
    if (saxFile == null)
      return null;
    return saxFile.getSession();
  }

  public BOrd getAbsoluteOrd()
  {
    if (saxFile == null)
      return null;
    // The space's ords nest the "sax:" scheme under the file's ord, and they are null once
    // unmounted.
    return BOrd.make(saxFile.getAbsoluteOrd(), "sax:");
  }

  public BOrd getOrdInHost()
  {
    if (saxFile == null)
      return null;
    return BOrd.make(saxFile.getOrdInHost(), "sax:");
  }

  public BOrd getOrdInSession()
  {
    if (saxFile == null)
      return null;
    return BOrd.make(saxFile.getOrdInSession(), "sax:");
  }
  public BINavNode getNavParent()
  {
    return getSaxFile();
  }
  public BSaxFile getSaxFile()
  {
    return saxFile;
  }

  /**
   * Null for a space built from a schema alone, and after close.
   */
  BSaxFile saxFile;
  boolean modified;
  long openTimestamp;
  FileLock lock;

////////////////////////////////////////////////////////////////
// Save spaces
////////////////////////////////////////////////////////////////
  void save() throws Exception
  {
    // The lock check and the read-only check both happen before the output stream is opened, so a
    // refused save leaves the file untouched.
    saxFile.checkLock();

    // make sure file isn't readonly
    if (saxFile.isReadonly())
      throw new CannotSaveException(lex.getText("saxFile.saveErr.readonly"));

    // save app
    OutputStream os = saxFile.getStore().getOutputStream();
    try
    {
      if ("sax".equals(saxFile.getExtension()))
        app.encodeAppXml(os);
      else
      {
        Buf buf = app.encodeAppBinary();
        // Encoding leaves the buffer positioned at its end, so it is rewound before being piped
        // out.
        buf.seek(0);
        FileUtil.pipe(buf.getInputStream(), os);
      }
    }
    finally
    {
      // Closed even when encoding throws; in that case the timestamp and the modified flag stay
      // unchanged.
      os.close();
    }
    saxFile.setLastModified(BAbsTime.now());
    modified = false;
  }

  void save(Schema schema) throws Exception
  {
    // Defaults to strict, so any config slot that cannot be carried over aborts the save.
    save(schema, true);
  }

  void save(Schema schema, boolean strict) throws Exception
  {
    // create new app from the given schema
    OfflineApp newApp = new OfflineApp(schema);
    // The root's config slots are copied, then each top-level child subtree, then the links
    // unchanged; app is swapped only after the whole copy succeeds.
    copySlots(app, newApp, strict);
    OfflineComponent[] oldChildren = app.children();
    for (int i=0; i<oldChildren.length; ++i)
    {
      copyChildren(newApp, newApp, app.children()[i], strict);
    }
    OfflineLink[] links = app.getLinks();
    for (int i=0; i<links.length; ++i)
      newApp.addLink(links[i]);
    this.app = newApp;
    save();
    // the space's tree is built again from the saved app, so later edits reach it
    loadAppTree(saxFile);
  }
  /**
   * Copies only config slots; runtime values are not carried over.
   */
  private final void copySlots(OfflineComponent oldComp, OfflineComponent newComp, boolean strict)
  {
    sedona.Type oldType = oldComp.type, newType = newComp.type;
    Slot[] s = oldComp.type.slots;
    for (int i=0; i<s.length; ++i)
    {
      Slot oldSlot = s[i];

      // skip runtime props
      if (!oldSlot.isConfig())
        continue;

      Value val = oldComp.get(oldSlot);
      Slot newSlot = newType.slot(oldSlot.name);

      // copy the value if the new type has a slot of the same name and type,
      // else fail when strict
      if (newSlot != null && newSlot.type.equals(oldSlot.type))
      {
        newComp.set(oldSlot.name, val);
      }
      else if (strict)
      {
        // Reports both types with their kit checksums in hex; with strict false, the mismatched
        // slot is just left at the new type's default.
        throw new IllegalStateException("schema mismatch: " +
                                        "from type " + oldType + '[' + Integer.toHexString(oldType.kit.checksum) + ']' +
                                        " != to type " + newType + '[' + Integer.toHexString(newType.kit.checksum) + ']');
      }
    }
  }
  private final void copyChildren(OfflineApp app, OfflineComponent parent, OfflineComponent oldComp, boolean strict)
  {
    // Looks the type up by qualified name in the new schema and keeps the old name and id, so the
    // ids the copied links carry still name the same components.
    OfflineComponent newComp = new OfflineComponent(app.schema.type(oldComp.type.qname), oldComp.name(), oldComp.id());
    copySlots(oldComp, newComp, strict);
    app.add(parent, newComp);
    OfflineComponent[] children = oldComp.children();
    for (int i=0; i<children.length; ++i)
    {
      copyChildren(app, newComp, children[i], strict);
    }
  }

////////////////////////////////////////////////////////////////
// Unload Spaces
////////////////////////////////////////////////////////////////
  void close()
  {
    // release the file and the root component
    this.saxFile = null;
    // The tree is dropped together with the file reference, so the navigation methods then return
    // null.
    setRootComponent(null);
  }

////////////////////////////////////////////////////////////////
// Framework
////////////////////////////////////////////////////////////////

  public Object fw(int opcode, Object a, Object b, Object c, Object d)
  {
    // Opcodes not handled here go to the superclass; two of them return the same kind of move
    // operation built on this space.
    switch(opcode)
    {
      case 112:
        return new SedonaDeleteOp((Mark)a, (Context)b);
      case 113:
        return new IntraMoveSedona(this);
      case 103:
        return generateHandles(((Integer)a).intValue());
      case 111:
        return generateUniqueName((String)a, (ObjectUtil.NameContainer)b);
      case 114:
        return new IntraMoveSedona(this);

      default:
        return super.fw(opcode, a, b, c, d);
    }
  }
  synchronized Object[] generateHandles(int num)
  {
    // Handles run on from the last call's, "auto0" first, so no two components get the same
    // one; a count of zero gives an empty array.
    Object[] handles = new Object[num];
    for (int i=0; i<num; ++i)
      handles[i] = "auto" + nextHandle++;
    return handles;
  }
  /**
   * Starts at zero for each space and is shared by all calls, so handles stay unique within one
   * space.
   */
  int nextHandle;

  String generateUniqueName(String requestedName, ObjectUtil.NameContainer parent)
  {
    // Delegates to the sync buffer's rule, so names generated here match the ones buffers
    // generate.
    return SedonaSyncBuffer.generateUniqueName(requestedName, parent);
  }

////////////////////////////////////////////////////////////////
// Trap Callbacks
////////////////////////////////////////////////////////////////

  class SaxTrapCallbacks extends TrapToSyncBuffer
  {
    final BSaxSpace space = BSaxSpace.this;

    public SyncBuffer getBuffer()
    {
      // Trapped edits go to an auto-commit buffer with no context, which takes the space's current
      // parent-child check flag.
      SedonaSyncBuffer.AutoCommitBuffer buf = new SedonaSyncBuffer.AutoCommitBuffer(space, null);
      buf.setParentChildChecksEnabled(space.enableParentChildChecks);
      return buf;
    }

    public BValue invoke(BComponent c, Action a, BValue arg, Context cx)
    {
      // Actions are not run in this space; every invoke returns null.
      return null;
    }
  }

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  private final void initFields()
  {
    // Maps each Sedona component to its wrapper; it must exist before loadAppTree, which fills it.
    map = new HashMap();
    enableParentChildChecks = true;
  }

  public BSaxSpace(BSaxFile saxFile)
  {
    super(saxFile.getFileName(), null, BOrd.make(saxFile.getOrdInSession(), "sax:"));
    // Must precede loadAppTree, which uses map and the check flag.
    initFields();

    setLoadCallbacks(new SaxLoadCallbacks());
    setTrapCallbacks(new SaxTrapCallbacks());
    loadAppTree(saxFile);
    // The space starts unmodified once its tree is loaded.
    this.modified = false;
  }

  public BSaxSpace(Schema schema)
  {
    // Builds an empty app from the schema without a file, so the space stays unmounted and saving
    // would have no target.
    super("unmounted", null, BOrd.make("unmounted:"));
    initFields();

    setLoadCallbacks(new SaxLoadCallbacks());
    setTrapCallbacks(new SaxTrapCallbacks());
    app = new OfflineApp(schema);
    BSedonaComponent s = new BSedonaComponent(app);
    map.put(app, s);
    s.syncConfig();
    setRootComponent(new BSedonaComponent(app));
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  HashMap map;
  /**
   * True by default; it is copied into every buffer when that buffer is created.
   */
  boolean enableParentChildChecks;
}
