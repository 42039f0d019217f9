// Stand-in for the host's javax.baja.units.BUnit: a unit of measure by name, with its dimension.
package javax.baja.units;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BUnit
  extends BSimple
{
  /** The unit of that name from the unit database; an unknown name gives a dimensionless unit. */
  public static BUnit getUnit(String name)
  {
    BUnit u = UnitDatabase.getDefault().getUnit(name);
    return u != null ? u : make(name, BDimension.NULL);
  }

  static BUnit make(String name, BDimension dim) { return new BUnit(name, dim); }

  private BUnit(String name, BDimension dim) { this.name = name; this.dim = dim; }

  public String getUnitName() { return name; }

  public BDimension getDimension() { return dim; }

  public String encodeToString() { return name; }

  public BObject decodeFromString(String s) { return getUnit(s); }

  public static final BUnit NULL = new BUnit("null", BDimension.NULL);
  public static final BUnit DEFAULT = NULL;

  private final String name;
  private final BDimension dim;
}
