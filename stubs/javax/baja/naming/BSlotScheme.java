// Stand-in for the host's "slot:" ord scheme: walks slot names from a component, or from the root of a space.
package javax.baja.naming;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;

public class BSlotScheme
  extends BOrdScheme
{
  public static final BSlotScheme INSTANCE = new BSlotScheme();

  private BSlotScheme() { super("slot"); }

  public OrdQuery parse(String body) { return new SlotPath("slot", body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    SlotPath path = (SlotPath)query;
    BObject b = base.get();
    BComplex c;
    if (b instanceof BComponentSpace) c = ((BComponentSpace)b).getRootComponent();
    else if (b instanceof BComplex)
    {
      c = (BComplex)b;
      if (path.isAbsolute()) while (c.getParent() != null) c = c.getParent();
    }
    else throw new InvalidOrdBaseException("Not a component or space: " + b);
    String[] names = path.getNames();
    for (int i=0; i<names.length; ++i)
    {
      if (c instanceof BComponent) ((BComponent)c).loadSlots();
      BValue v = c.get(names[i]);
      if (!(v instanceof BComplex)) throw new UnresolvedException("Not found: " + path);
      c = (BComplex)v;
    }
    return new OrdTarget(base, c);
  }
}
