// Stand-in for the host's javax.baja.sys.BValue: an object that can be the value of a property.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  /** Simples are immutable and return themselves; complexes return a deep copy. */
  public BValue newCopy() { return newCopy(false); }

  public BValue newCopy(boolean exact) { return this; }

  public BValue newCopy(CopyHints hints) { return newCopy(hints != null && hints.exact); }

  /** Components of a space are copied by that space's load callbacks; other values one by one. */
  public static BValue[] newCopy(BValue[] values, CopyHints hints)
  {
    javax.baja.space.BComponentSpace space = values.length > 0 && values[0].isComponent() ? ((BComponent)values[0]).getComponentSpace() : null;
    if (space != null && space.getLoadCallbacks() != null) return space.getLoadCallbacks().newCopy(values, hints);
    return copyEach(values, hints);
  }

  public static BValue[] copyEach(BValue[] values, CopyHints hints)
  {
    BValue[] r = new BValue[values.length];
    for (int i=0; i<values.length; ++i) r[i] = values[i].newCopy(hints);
    return r;
  }
}
