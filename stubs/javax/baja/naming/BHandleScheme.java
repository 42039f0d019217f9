// Stand-in for the host's "h:" ord scheme: a component by handle in the space of the base.
package javax.baja.naming;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public class BHandleScheme
  extends BOrdScheme
{
  public static final BHandleScheme INSTANCE = new BHandleScheme();

  private BHandleScheme() { super("h"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    BObject b = base.get();
    BComponentSpace space = b instanceof BComponentSpace ? (BComponentSpace)b : b instanceof BComponent ? ((BComponent)b).getComponentSpace() : null;
    if (space == null) throw new InvalidOrdBaseException("Not in a space: " + b);
    BComponent c = space.findByHandle(query.getBody());
    if (c == null) throw new UnresolvedException("Unknown handle: " + query);
    return new OrdTarget(base, c);
  }
}
