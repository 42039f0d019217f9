// Stand-in for the host's javax.baja.units.UnitDatabase: a small fixed set of quantities and their units.
package javax.baja.units;

public final class UnitDatabase
{
  public static UnitDatabase getDefault() { return INSTANCE; }

  /** A named kind of measure and its units. */
  public static final class Quantity
  {
    Quantity(String name, BUnit[] units) { this.name = name; this.units = units; }
    public String getName() { return name; }
    public BUnit[] getUnits() { return (BUnit[])units.clone(); }
    private final String name;
    private final BUnit[] units;
  }

  public Quantity[] getQuantities() { return (Quantity[])quantities.clone(); }

  /** The unit of that name, or null. */
  public BUnit getUnit(String name)
  {
    for (int i=0; i<quantities.length; ++i)
      for (int j=0; j<quantities[i].units.length; ++j)
        if (quantities[i].units[j].getUnitName().equals(name)) return quantities[i].units[j];
    return null;
  }

  private static BUnit[] units(String[] names, int[] exp)
  {
    BUnit[] r = new BUnit[names.length];
    for (int i=0; i<r.length; ++i) r[i] = BUnit.make(names[i], BDimension.make(exp));
    return r;
  }

  private final Quantity[] quantities =
  {
    new Quantity("dimensionless", units(new String[] { "null", "percent" }, new int[7])),
    new Quantity("length", units(new String[] { "meter", "kilometer", "foot" }, new int[] { 1, 0, 0, 0, 0, 0, 0 })),
    new Quantity("time", units(new String[] { "second", "minute", "hour" }, new int[] { 0, 0, 1, 0, 0, 0, 0 })),
    new Quantity("temperature", units(new String[] { "kelvin", "celsius", "fahrenheit" }, new int[] { 0, 0, 0, 0, 1, 0, 0 })),
    new Quantity("velocity", units(new String[] { "meters per second", "kilometers per hour" }, new int[] { 1, 0, -1, 0, 0, 0, 0 })),
    new Quantity("pressure", units(new String[] { "pascal", "pounds per square inch" }, new int[] { -1, 1, -2, 0, 0, 0, 0 })),
    new Quantity("currency", new BUnit[0]),
  };

  private static final UnitDatabase INSTANCE = new UnitDatabase();
}
