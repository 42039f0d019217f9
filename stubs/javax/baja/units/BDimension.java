// Stand-in for the host's javax.baja.units.BDimension: the exponents of the SI base units of a unit.
package javax.baja.units;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BDimension
  extends BSimple
{
  static final String[] BASE = { "m", "kg", "s", "A", "K", "mol", "cd" };

  /** Exponents in the order m, kg, s, A, K, mol, cd. */
  public static BDimension make(int[] exp) { return new BDimension((int[])exp.clone()); }

  private BDimension(int[] exp) { this.exp = exp; }

  /** Each base unit with a non-zero exponent, e.g. "(m)(s-1)"; "null" when there is none. */
  public String encodeToString()
  {
    StringBuffer s = new StringBuffer();
    for (int i=0; i<BASE.length; ++i)
      if (exp[i] != 0) s.append('(').append(BASE[i]).append(exp[i] == 1 ? "" : String.valueOf(exp[i])).append(')');
    return s.length() == 0 ? "null" : s.toString();
  }

  public BObject decodeFromString(String s) { throw new UnsupportedOperationException(); }

  public static final BDimension NULL = new BDimension(new int[BASE.length]);
  public static final BDimension DEFAULT = NULL;

  private final int[] exp;
}
