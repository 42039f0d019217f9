// Stand-in for the host's javax.baja.sys.BObject: the root of every host object, with its Type, icon, agents and spy page.
package javax.baja.sys;

import javax.baja.agent.AgentList;
import javax.baja.spy.SpyWriter;

public abstract class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public boolean isComponent() { return false; }
  public BComponent asComponent() { return (BComponent)this; }
  public boolean isSimple() { return false; }
  public BSimple asSimple() { return (BSimple)this; }
  public boolean isComplex() { return false; }
  public BObject asObject() { return this; }

  /** Framework hook: callers pass an id and up to four arguments. */
  public Object fw(int x, Object a, Object b, Object c, Object d) { return null; }
  public Object fw(int x) { return fw(x, null, null, null, null); }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  /** The registered agents on this object's type, most specific first. */
  public AgentList getAgents(Context cx) { return Sys.getRegistry().getAgents(this); }

  public void spy(SpyWriter out)
    throws Exception
  {
    out.startProps("BObject");
    out.prop("type", getType());
    out.prop("toString", toString(null));
    out.endProps();
  }

  public String toString(Context cx) { return toString(); }

  public String getTypeDisplayName(Context cx) { return getType().getDisplayName(cx); }
}
