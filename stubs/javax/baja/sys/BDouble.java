// Stand-in for the host's javax.baja.sys.BDouble: an immutable double value.
package javax.baja.sys;

public final class BDouble
  extends BNumber
{
  public static BDouble make(double v) { return new BDouble(v); }

  private BDouble(double v) { this.v = v; }

  public double getDouble() { return v; }

  public String encodeToString() { return String.valueOf(v); }

  public BObject decodeFromString(String s) { return make(Double.parseDouble(s)); }

  public static final BDouble DEFAULT = new BDouble(0d);

  public static final Type TYPE = Sys.loadType(BDouble.class);

  private final double v;
}
