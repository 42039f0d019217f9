// Stand-in for the host's javax.baja.sys.BDynamicEnum: an ordinal with an optional range of tags.
package javax.baja.sys;

public final class BDynamicEnum
  extends BEnum
{
  public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal, BEnumRange.DEFAULT); }

  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range == null ? BEnumRange.DEFAULT : range); }

  public static BDynamicEnum make(BEnum e) { return make(e.getOrdinal(), e.getRange()); }

  private BDynamicEnum(int ordinal, BEnumRange range) { this.ordinal = ordinal; this.range = range; }

  public int getOrdinal() { return ordinal; }

  public BEnumRange getRange() { return range; }

  public String encodeToString() { return String.valueOf(ordinal) + (range.isNull() ? "" : "@" + range.encodeToString()); }

  public String toString(Context cx) { return range.isOrdinal(ordinal) ? getDisplayTag(cx) : String.valueOf(ordinal); }

  public String toString() { return toString(null); }

  public static final BDynamicEnum DEFAULT = new BDynamicEnum(0, BEnumRange.DEFAULT);
  public static final Type TYPE = Sys.loadType(BDynamicEnum.class);

  private final int ordinal;
  private final BEnumRange range;
}
