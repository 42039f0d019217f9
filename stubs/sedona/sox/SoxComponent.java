// Stand-in for the device framework's sedona.sox.SoxComponent: the client's copy of one component of a device app.
package sedona.sox;

import java.util.ArrayList;

import sedona.Buf;
import sedona.Component;
import sedona.Link;
import sedona.Type;

/**
 * A SoxComponent holds what its SoxClient last read or was told of the
 * device's component: name, parent, child ids, property values, links.
 * <p>
 * State encoding (shared by client and device): u1 mask, then by bit
 * 1 tree:    u2 parent id (0xffff for none), str name, u2 count, u2 child ids
 * 2 config:  config property values (Component.encodeProps)
 * 4 runtime: runtime property values
 * 8 links:   u2 count, per link u2 from comp, u1 from slot, u2 to comp, u1 to slot
 */
public class SoxComponent
  extends Component
{
  public static final int TREE    = 0x01;
  public static final int CONFIG  = 0x02;
  public static final int RUNTIME = 0x04;
  public static final int LINKS   = 0x08;
  public static final int ALL     = 0x0f;

  SoxComponent(SoxClient client, Type type, int id)
  {
    super(type, null, id);
    this.client = client;
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public SoxClient client() { return client; }

  /** Parent id, or -1 for the app. */
  public int parentId() { return parentId; }

  public int[] childIds() { return (int[])childIds.clone(); }

  /**
   * The children, loaded from the device where not yet known.
   */
  public SoxComponent[] children()
  {
    int[] ids = childIds();
    ArrayList acc = new ArrayList();
    for (int i=0; i<ids.length; ++i)
    {
      try
      {
        SoxComponent c = client.load(ids[i]);
        if (c != null) acc.add(c);
      }
      catch (Exception e)
      {
        throw new IllegalStateException("Cannot load component " + ids[i] + ": " + e);
      }
    }
    return (SoxComponent[])acc.toArray(new SoxComponent[acc.size()]);
  }

  public Component[] getChildren() { return children(); }

  public Component getParent()
  {
    if (parentId < 0) return null;
    try { return client.load(parentId); }
    catch (Exception e) { return null; }
  }

  public Link[] links() { return (Link[])links.clone(); }

  /** The mask this client subscribed to. */
  public int subscription() { return subscription; }

////////////////////////////////////////////////////////////////
// State
////////////////////////////////////////////////////////////////

  /**
   * Write the parts of c's state named by mask.
   */
  public static void encodeState(Buf out, Component c, int mask, Link[] links)
  {
    out.u1(mask);
    if ((mask & TREE) != 0)
    {
      Component p = c.getParent();
      out.u2(p == null ? 0xffff : p.id());
      out.str(c.name() == null ? "" : c.name());
      Component[] kids = c.getChildren();
      out.u2(kids.length);
      for (int i=0; i<kids.length; ++i) out.u2(kids[i].id());
    }
    if ((mask & CONFIG) != 0) c.encodeProps(out, true);
    if ((mask & RUNTIME) != 0) c.encodeProps(out, false);
    if ((mask & LINKS) != 0)
    {
      out.u2(links.length);
      for (int i=0; i<links.length; ++i)
      {
        out.u2(links[i].fromCompId);
        out.u1(links[i].fromSlotId);
        out.u2(links[i].toCompId);
        out.u1(links[i].toSlotId);
      }
    }
  }

  /**
   * Read what encodeState wrote; returns the mask read.  Child ids that
   * are gone are returned through removed.
   */
  int decodeState(Buf in, ArrayList removed)
  {
    int mask = in.u1();
    if ((mask & TREE) != 0)
    {
      int p = in.u2();
      parentId = p == 0xffff ? -1 : p;
      name = in.str();
      int[] ids = new int[in.u2()];
      for (int i=0; i<ids.length; ++i) ids[i] = in.u2();
      for (int i=0; i<childIds.length; ++i)
      {
        boolean kept = false;
        for (int j=0; !kept && j<ids.length; ++j) kept = ids[j] == childIds[i];
        if (!kept) removed.add(new Integer(childIds[i]));
      }
      childIds = ids;
    }
    if ((mask & CONFIG) != 0) decodeProps(in, true);
    if ((mask & RUNTIME) != 0) decodeProps(in, false);
    if ((mask & LINKS) != 0)
    {
      Link[] x = new Link[in.u2()];
      for (int i=0; i<x.length; ++i)
      {
        int fc = in.u2(), fs = in.u1(), tc = in.u2(), ts = in.u1();
        x[i] = new Link(fc, fs, tc, ts);
      }
      links = x;
    }
    return mask;
  }

  void fireChanged(int mask)
  {
    SoxComponentListener l = listener;
    if (l != null) l.changed(this, mask);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public SoxComponentListener listener;

  final SoxClient client;
  int parentId = -1;
  int[] childIds = new int[0];
  Link[] links = new Link[0];
  int subscription;
}
