// Stand-in for the host's javax.baja.sys.BFloat: an immutable float value.
package javax.baja.sys;

public final class BFloat
  extends BNumber
{
  public static BFloat make(float v) { return new BFloat(v); }

  private BFloat(float v) { this.v = v; }

  public float getFloat() { return v; }

  public double getDouble() { return v; }

  public String encodeToString() { return String.valueOf(v); }

  public BObject decodeFromString(String s) { return make(Float.parseFloat(s)); }

  public static final BFloat DEFAULT = new BFloat(0f);

  public static final Type TYPE = Sys.loadType(BFloat.class);

  private final float v;
}
