// Stand-in for the host's javax.baja.units.BUnit: a unit of measure by name.
package javax.baja.units;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BUnit
  extends BSimple
{
  /** The unit of that name. */
  public static BUnit getUnit(String name) { return new BUnit(name); }

  private BUnit(String name) { this.name = name; }

  public String getUnitName() { return name; }

  public String encodeToString() { return name; }

  public BObject decodeFromString(String s) { return getUnit(s); }

  public static final BUnit NULL = new BUnit("null");
  public static final BUnit DEFAULT = NULL;

  private final String name;
}
