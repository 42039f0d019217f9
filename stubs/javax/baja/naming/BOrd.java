// Stand-in for the host's javax.baja.naming.BOrd: "scheme:body|scheme:body" names, resolved query by query through the registered ord schemes.
package javax.baja.naming;

import java.util.ArrayList;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;

public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String s) { return s == null || s.equals("null") || s.length() == 0 ? NULL : new BOrd(s); }

  public static BOrd make(OrdQuery q) { return make(q.toString()); }

  public static BOrd make(OrdQuery[] q)
  {
    StringBuffer s = new StringBuffer();
    for (int i=0; i<q.length; ++i) s.append(i == 0 ? "" : "|").append(q[i]);
    return make(s.toString());
  }

  public static BOrd make(BOrd base, BOrd child) { return base.isNull() ? child : child.isNull() ? base : make(base.s + "|" + child.s); }

  public static BOrd make(BOrd base, String child) { return make(base, make(child)); }

  public static BOrd make(BOrd base, OrdQuery child) { return make(base, make(child)); }

  private BOrd(String s) { this.s = s; }

  public boolean isNull() { return this == NULL; }

  /** The space an object is, or is in (a component's space); null if none. */
  public static javax.baja.space.BSpace toSpace(BObject obj)
  {
    if (obj instanceof javax.baja.space.BSpace) return (javax.baja.space.BSpace)obj;
    if (obj instanceof javax.baja.sys.BComponent) return ((javax.baja.sys.BComponent)obj).getComponentSpace();
    return null;
  }

  /** Each query through its scheme's parse. */
  public OrdQuery[] parse()
  {
    if (isNull()) return new OrdQuery[0];
    ArrayList r = new ArrayList();
    String[] parts = s.split("\\|");
    for (int i=0; i<parts.length; ++i)
    {
      int colon = parts[i].indexOf(':');
      if (colon < 0) throw new SyntaxException("Invalid ord: " + s);
      String id = parts[i].substring(0, colon).trim();
      r.add(scheme(id).parse(parts[i].substring(colon+1)));
    }
    return (OrdQuery[])r.toArray(new OrdQuery[r.size()]);
  }

  public OrdTarget resolve() { return resolve(null); }

  public OrdTarget resolve(BObject base)
  {
    OrdQuery[] q = parse();
    OrdTarget t = new OrdTarget(null, base);
    for (int i=0; i<q.length; ++i)
    {
      t = scheme(q[i].getScheme()).resolve(t, q[i]);
      if (t == null) throw new UnresolvedException(s);
    }
    t.ord = this;
    return t;
  }

  public BObject get() { return resolve(null).get(); }

  public BObject get(BObject base) { return resolve(base).get(); }

  /** The scheme registered as "ordScheme.<id>" in a module-include.xml, or the host's own. */
  public static BOrdScheme scheme(String id)
  {
    String[] defs = Sys.getRegistry().getDefs("ordScheme." + id);
    String className = null;
    for (int i=0; i<HOST_SCHEMES.length; i+=2) if (HOST_SCHEMES[i].equals(id)) className = HOST_SCHEMES[i+1];
    try
    {
      Class cls = defs.length > 0 ? Sys.getRegistry().classOf(defs[0]) : className == null ? null : Class.forName(className);
      if (cls == null) throw new UnresolvedException("Unknown ord scheme: " + id);
      return (BOrdScheme)cls.getField("INSTANCE").get(null);
    }
    catch (UnresolvedException e) { throw e; }
    catch (Exception e) { throw new UnresolvedException("Cannot load ord scheme " + id, e); }
  }

  /** The host's own schemes: id and class (with a static INSTANCE). */
  private static final String[] HOST_SCHEMES =
  {
    "slot", "javax.baja.naming.BSlotScheme",
    "h", "javax.baja.naming.BHandleScheme",
    "ip", "javax.baja.naming.BIpScheme",
    "file", "javax.baja.file.BFileScheme",
    "local", "javax.baja.naming.BLocalHost$BLocalScheme",
    "tool", "com.tridium.workbench.tool.BToolScheme",
    "module", "com.tridium.sys.module.BModuleScheme",
    "view", "javax.baja.naming.BViewScheme",
  };

  public String encodeToString() { return s; }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString() { return s; }

  private final String s;
}
