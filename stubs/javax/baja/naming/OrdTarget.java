// Stand-in for the host's javax.baja.naming.OrdTarget: the object an ord resolved to, with the target it was resolved from.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public class OrdTarget
{
  public OrdTarget(OrdTarget base, BObject obj) { this.base = base; this.obj = obj; }

  public OrdTarget(BObject obj) { this(null, obj); }

  public BObject get() { return obj; }

  public OrdTarget getBase() { return base; }

  public BComponent getComponent() { return obj instanceof BComponent ? (BComponent)obj : base == null ? null : base.getComponent(); }

  public BOrd getOrd() { return ord; }

  BOrd ord;
  private final OrdTarget base;
  private final BObject obj;
}
