// Stand-in for the host's javax.baja.sys.BInteger: an immutable int value.
package javax.baja.sys;

public final class BInteger
  extends BNumber
{
  public static BInteger make(int v) { return new BInteger(v); }

  private BInteger(int v) { this.v = v; }

  public int getInt() { return v; }

  public double getDouble() { return v; }

  public String encodeToString() { return String.valueOf(v); }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s)); }

  public static final BInteger DEFAULT = new BInteger(0);

  public static final Type TYPE = Sys.loadType(BInteger.class);

  private final int v;
}
