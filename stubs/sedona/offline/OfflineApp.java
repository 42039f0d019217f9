// Stand-in for the device framework's sedona.offline.OfflineApp: an app (sys::App root, id 0) with its components and links, read and written as .sax XML or .sab binary in this replacement's own formats.
package sedona.offline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import sedona.Buf;
import sedona.Component;
import sedona.KitPart;
import sedona.Link;
import sedona.Schema;
import sedona.Slot;
import sedona.Type;
import sedona.Value;
import sedona.util.FileUtil;
import sedona.xml.XElem;
import sedona.xml.XParser;
import sedona.xml.XWriter;

/**
 * .sax:
 * <pre>
 * &lt;sedonaApp&gt;
 *   &lt;schema&gt; &lt;kit name="sys" checksum="hex"/&gt; ... &lt;/schema&gt;
 *   &lt;app&gt;
 *     &lt;prop name="appName" val="demo"/&gt;
 *     &lt;comp name="service" id="1" type="sys::Folder"&gt; props and comps &lt;/comp&gt;
 *   &lt;/app&gt;
 *   &lt;links&gt; &lt;link from="3.out" to="4.in"/&gt; &lt;/links&gt;
 * &lt;/sedonaApp&gt;
 * </pre>
 * Only config props that differ from their default are written; a kit
 * without checksum means the newest local kit; a comp without id gets one.
 * <p>
 * .sab: i4 magic "SAB1", the schema (Schema.encodeBinary), the root comp
 * (u2 id, str name, u1 kit id, u1 type id, config props by
 * Component.encodeProps, u2 child count, children), then u2 link count
 * and per link u2 from comp, u1 from slot, u2 to comp, u1 to slot.
 */
public class OfflineApp
  extends OfflineComponent
{
  public OfflineApp(Schema schema)
  {
    super(appType(schema), "app", 0);
    this.schema = schema;
    this.app = this;
    map.put(new Integer(0), this);
  }

  private static Type appType(Schema schema)
  {
    Type t = schema.type("sys::App");
    if (t == null) throw new IllegalArgumentException("Schema has no sys::App: " + schema);
    return t;
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  /** The component of that id, or null. */
  public OfflineComponent lookup(int id) { return (OfflineComponent)map.get(new Integer(id)); }

  /** Add child (with its subtree) under parent; ids below 0 wait for assignIds. */
  public void add(OfflineComponent parent, OfflineComponent child)
  {
    if (child.parent != null) throw new IllegalStateException("Already has a parent: " + child);
    for (int i=0; child.name() != null && i<parent.kids.size(); ++i)
      if (child.name().equals(((OfflineComponent)parent.kids.get(i)).name()))
        throw new IllegalArgumentException("Duplicate name '" + child.name() + "' under " + parent);
    register(child);
    parent.kids.add(child);
    child.parent = parent;
  }

  private void register(OfflineComponent c)
  {
    if (c.id() >= 0)
    {
      Object old = map.get(new Integer(c.id()));
      if (old != null && old != c) throw new IllegalStateException("Duplicate id " + c.id() + ": " + c);
      map.put(new Integer(c.id()), c);
    }
    c.app = this;
    for (int i=0; i<c.kids.size(); ++i) register((OfflineComponent)c.kids.get(i));
  }

  /** Give every component without an id the lowest free one. */
  public void assignIds()
  {
    ArrayList all = new ArrayList();
    collect(this, all);
    int next = 1;
    for (int i=0; i<all.size(); ++i)
    {
      OfflineComponent c = (OfflineComponent)all.get(i);
      if (c.id() >= 0) continue;
      while (map.containsKey(new Integer(next))) ++next;
      c.setId(next);
      map.put(new Integer(next), c);
    }
  }

  private static void collect(OfflineComponent c, ArrayList acc)
  {
    acc.add(c);
    for (int i=0; i<c.kids.size(); ++i) collect((OfflineComponent)c.kids.get(i), acc);
  }

  /** Remove the component, its subtree and every link to or from them. */
  public void remove(OfflineComponent c)
  {
    if (c == this || c.parent == null) throw new IllegalArgumentException("Cannot remove " + c);
    c.parent.kids.remove(c);
    c.parent = null;
    ArrayList gone = new ArrayList();
    collect(c, gone);
    for (int i=0; i<gone.size(); ++i)
    {
      OfflineComponent x = (OfflineComponent)gone.get(i);
      map.remove(new Integer(x.id()));
      for (int j=links.size()-1; j>=0; --j)
      {
        Link l = (Link)links.get(j);
        if (l.fromCompId == x.id() || l.toCompId == x.id()) links.remove(j);
      }
      x.app = null;
    }
  }

  /** Put the children in the order of childIds, which must hold each child's id once. */
  public void reorder(OfflineComponent parent, int[] childIds)
  {
    if (childIds.length != parent.kids.size())
      throw new IllegalArgumentException("Reorder of " + parent + " needs " + parent.kids.size() + " ids");
    ArrayList order = new ArrayList();
    for (int i=0; i<childIds.length; ++i)
    {
      OfflineComponent c = lookup(childIds[i]);
      if (c == null || c.parent != parent || order.contains(c))
        throw new IllegalArgumentException("Bad reorder id " + childIds[i] + " for " + parent);
      order.add(c);
    }
    parent.kids.clear();
    parent.kids.addAll(order);
  }

////////////////////////////////////////////////////////////////
// Links
////////////////////////////////////////////////////////////////

  /** Both ends must be in this app; an equal link already there is kept. */
  public void addLink(OfflineLink link)
  {
    OfflineComponent from = lookup(link.fromCompId), to = lookup(link.toCompId);
    if (from == null || to == null || link.fromSlotId >= from.type.slots.length || link.toSlotId >= to.type.slots.length)
      throw new IllegalArgumentException("Invalid link " + link);
    if (!links.contains(link)) links.add(link);
  }

  public void removeLink(OfflineLink link) { links.remove(link); }

  public OfflineLink[] getLinks() { return (OfflineLink[])links.toArray(new OfflineLink[links.size()]); }

  Link[] linksOf(int id)
  {
    ArrayList acc = new ArrayList();
    for (int i=0; i<links.size(); ++i)
    {
      Link l = (Link)links.get(i);
      if (l.fromCompId == id || l.toCompId == id) acc.add(l);
    }
    return (Link[])acc.toArray(new Link[acc.size()]);
  }

////////////////////////////////////////////////////////////////
// Sizes
////////////////////////////////////////////////////////////////

  /** Bytes of RAM: each component's sizeof plus 8 per link. */
  public int ramSize()
  {
    ArrayList all = new ArrayList();
    collect(this, all);
    int size = links.size() * 8;
    for (int i=0; i<all.size(); ++i) size += ((Component)all.get(i)).type.manifest.sizeof;
    return size;
  }

  /** Bytes of the .sab image. */
  public int flashSize() { return encodeAppBinary().size(); }

  public void dump() { dump(System.out, this, ""); }

  private void dump(PrintStream out, OfflineComponent c, String indent)
  {
    out.println(indent + c.name() + " [" + c.type + " id=" + c.id() + "]");
    for (int i=0; i<c.kids.size(); ++i) dump(out, (OfflineComponent)c.kids.get(i), indent + "  ");
    if (c == this)
      for (int i=0; i<links.size(); ++i) out.println("link " + links.get(i));
  }

////////////////////////////////////////////////////////////////
// XML
////////////////////////////////////////////////////////////////

  public void encodeAppXml(File f)
    throws Exception
  {
    OutputStream out = new FileOutputStream(f);
    try
    {
      encodeAppXml(out);
    }
    finally
    {
      out.close();
    }
  }

  /** Writes the .sax; out is flushed, not closed. */
  public void encodeAppXml(OutputStream out)
    throws Exception
  {
    assignIds();
    XElem root = new XElem("sedonaApp");
    XElem sx = new XElem("schema");
    for (int i=0; i<schema.kits.length; ++i)
      sx.addContent(new XElem("kit").addAttr("name", schema.kits[i].name).addAttr("checksum", Integer.toHexString(schema.kits[i].checksum)));
    root.addContent(sx);
    root.addContent(encodeComp(new XElem("app"), this));
    XElem lx = new XElem("links");
    for (int i=0; i<links.size(); ++i)
    {
      Link l = (Link)links.get(i);
      lx.addContent(new XElem("link")
        .addAttr("from", l.fromCompId + "." + lookup(l.fromCompId).type.slots[l.fromSlotId].name)
        .addAttr("to", l.toCompId + "." + lookup(l.toCompId).type.slots[l.toSlotId].name));
    }
    root.addContent(lx);
    XWriter w = new XWriter(out);
    w.prolog();
    root.write(w, 0);
    w.flush();
  }

  private static XElem encodeComp(XElem x, OfflineComponent c)
  {
    Slot[] slots = c.type.configProps();
    for (int i=0; i<slots.length; ++i)
    {
      Value v = c.get(slots[i]);
      if (!v.equals(slots[i].def()))
        x.addContent(new XElem("prop").addAttr("name", slots[i].name).addAttr("val", v.encodeString()));
    }
    for (int i=0; i<c.kids.size(); ++i)
    {
      OfflineComponent k = (OfflineComponent)c.kids.get(i);
      x.addContent(encodeComp(new XElem("comp").addAttr("name", k.name()).addAttr("id", String.valueOf(k.id())).addAttr("type", k.type.qname), k));
    }
    return x;
  }

  public static OfflineApp decodeAppXml(String name, InputStream in)
    throws Exception
  {
    return decodeAppXml(XParser.make(name, in).parse());
  }

  public static OfflineApp decodeAppXml(XElem root)
    throws Exception
  {
    if (!root.name().equals("sedonaApp")) throw new Exception("Not a sedonaApp: <" + root.name() + ">");
    XElem[] kx = root.elem("schema").elems("kit");
    KitPart[] parts = new KitPart[kx.length];
    for (int i=0; i<kx.length; ++i)
    {
      String kit = kx[i].get("name");
      String cs = kx[i].get("checksum", null);
      parts[i] = cs != null ? new KitPart(kit, (int)java.lang.Long.parseLong(cs, 16)) : KitPart.forLocalKit(kit);
      if (parts[i] == null) throw new Schema.MissingKitManifestException(new KitPart[] { new KitPart(kit, 0) });
    }
    OfflineApp app = new OfflineApp(Schema.load(parts));
    app.decodeComp(app, app, root.elem("app"));
    app.assignIds();
    XElem lx = root.elem("links");
    XElem[] links = lx == null ? new XElem[0] : lx.elems("link");
    for (int i=0; i<links.length; ++i)
    {
      int[] from = app.linkEnd(links[i].get("from")), to = app.linkEnd(links[i].get("to"));
      app.addLink(new OfflineLink(from[0], from[1], to[0], to[1]));
    }
    return app;
  }

  private void decodeComp(OfflineComponent c, OfflineComponent parent, XElem x)
    throws Exception
  {
    if (c != this) add(parent, c);
    XElem[] kids = x.elems();
    for (int i=0; i<kids.length; ++i)
    {
      XElem k = kids[i];
      if (k.name().equals("prop"))
      {
        Slot s = c.type.slot(k.get("name"));
        if (s == null || !s.isConfig()) throw new Exception("No config prop " + c.type + "." + k.get("name"));
        c.set(s, Value.decodeString(s.valueTypeId(), k.get("val")));
      }
      else if (k.name().equals("comp"))
      {
        Type t = schema.type(k.get("type"));
        if (t == null) throw new Exception("Unknown type " + k.get("type"));
        decodeComp(new OfflineComponent(t, k.get("name"), k.geti("id", -1)), c, k);
      }
    }
  }

  /** "compId.slotName" as {compId, slotId}. */
  private int[] linkEnd(String s)
    throws Exception
  {
    int dot = s.indexOf('.');
    OfflineComponent c = dot < 0 ? null : lookup(Integer.parseInt(s.substring(0, dot)));
    Slot slot = c == null ? null : c.type.slot(s.substring(dot+1));
    if (slot == null) throw new Exception("Invalid link end " + s);
    return new int[] { c.id(), slot.id };
  }

////////////////////////////////////////////////////////////////
// Binary
////////////////////////////////////////////////////////////////

  static final int MAGIC = 0x53414231;

  public Buf encodeAppBinary()
  {
    assignIds();
    Buf out = new Buf();
    out.i4(MAGIC);
    schema.encodeBinary(out);
    encodeComp(out, this);
    out.u2(links.size());
    for (int i=0; i<links.size(); ++i)
    {
      Link l = (Link)links.get(i);
      out.u2(l.fromCompId); out.u1(l.fromSlotId); out.u2(l.toCompId); out.u1(l.toSlotId);
    }
    return out;
  }

  public void encodeAppBinary(File f)
    throws Exception
  {
    OutputStream out = new FileOutputStream(f);
    try
    {
      out.write(encodeAppBinary().trim());
    }
    finally
    {
      out.close();
    }
  }

  private void encodeComp(Buf out, OfflineComponent c)
  {
    // ids are those of the app's own schema, which may differ from the schema the type came from
    Type t = schema.type(c.type.qname);
    if (t == null) throw new IllegalStateException("Type not in app schema: " + c.type);
    out.u2(c.id());
    out.str(c.name() == null ? "" : c.name());
    out.u1(t.kit.id);
    out.u1(t.id);
    c.encodeProps(out, true);
    out.u2(c.kids.size());
    for (int i=0; i<c.kids.size(); ++i) encodeComp(out, (OfflineComponent)c.kids.get(i));
  }

  public static OfflineApp decodeAppBinary(InputStream in)
    throws Exception
  {
    Buf buf = new Buf();
    FileUtil.pipe(in, buf.getOutputStream());
    buf.seek(0);
    if (buf.i4() != MAGIC) throw new Exception("Not a .sab app");
    OfflineApp app = new OfflineApp(Schema.decodeBinary(buf));
    app.decodeComp(buf, null);
    for (int i=buf.u2(); i>0; --i)
      app.addLink(new OfflineLink(buf.u2(), buf.u1(), buf.u2(), buf.u1()));
    return app;
  }

  private void decodeComp(Buf in, OfflineComponent parent)
    throws Exception
  {
    int id = in.u2();
    String name = in.str();
    int kit = in.u1(), type = in.u1();
    if (kit >= schema.kits.length || type >= schema.kits[kit].types.length)
      throw new Exception("Invalid type id " + kit + ":" + type);
    OfflineComponent c = parent == null ? this : new OfflineComponent(schema.kits[kit].types[type], name, id);
    c.decodeProps(in, true);
    if (parent != null) add(parent, c);
    for (int i=in.u2(); i>0; --i) decodeComp(in, c);
  }

  public final Schema schema;
  private final HashMap map = new HashMap();
  private final ArrayList links = new ArrayList();
}
