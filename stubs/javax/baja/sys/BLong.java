// Stand-in for the host's javax.baja.sys.BLong: an immutable long value.
package javax.baja.sys;

public final class BLong
  extends BNumber
{
  public static BLong make(long v) { return new BLong(v); }

  private BLong(long v) { this.v = v; }

  public long getLong() { return v; }

  public double getDouble() { return v; }

  public String encodeToString() { return String.valueOf(v); }

  public BObject decodeFromString(String s) { return make(Long.parseLong(s)); }

  public static final BLong DEFAULT = new BLong(0L);

  public static final Type TYPE = Sys.loadType(BLong.class);

  private final long v;
}
