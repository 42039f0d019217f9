// Stand-in for the host's javax.baja.sys.BEnumRange: the ordinals and tags of an enum.
package javax.baja.sys;

public final class BEnumRange
  extends BSimple
{
  public static BEnumRange make(String[] tags)
  {
    int[] ords = new int[tags.length];
    for (int i=0; i<ords.length; ++i) ords[i] = i;
    return make(ords, tags);
  }

  public static BEnumRange make(int[] ordinals, String[] tags) { return new BEnumRange(ordinals, tags, null); }

  static BEnumRange makeFrozen(BFrozenEnum[] values, String[] tags)
  {
    int[] ords = new int[values.length];
    for (int i=0; i<ords.length; ++i) ords[i] = values[i].getOrdinal();
    return new BEnumRange(ords, tags, values);
  }

  private BEnumRange(int[] ordinals, String[] tags, BFrozenEnum[] frozen)
  {
    this.ordinals = ordinals;
    this.tags = tags;
    this.frozen = frozen;
  }

  public boolean isNull() { return ordinals.length == 0; }

  public boolean isOrdinal(int ordinal) { return index(ordinal) >= 0; }

  public String getTag(int ordinal) { int i = index(ordinal); return i < 0 ? String.valueOf(ordinal) : tags[i]; }

  public int tagToOrdinal(String tag) { int i = index(tag); if (i < 0) throw new IllegalArgumentException(tag); return ordinals[i]; }

  /**
   * Ignores cx; Niagara also consults the lexicon.
   */
  public String getDisplayTag(int ordinal, Context cx) { return javax.baja.util.TextUtil.toFriendly(getTag(ordinal)); }

  /** The value of that ordinal; unknown ordinals throw when strict, else give a dynamic enum. */
  public BEnum get(int ordinal, boolean strict)
  {
    int i = index(ordinal);
    if (i >= 0) return frozen != null ? (BEnum)frozen[i] : BDynamicEnum.make(ordinal, this);
    if (strict) throw new IllegalArgumentException("Invalid ordinal " + ordinal);
    return BDynamicEnum.make(ordinal, this);
  }

  public BEnum get(int ordinal) { return get(ordinal, true); }

  public BEnum get(String tag) { return get(tagToOrdinal(tag), true); }

  private int index(int ordinal)
  {
    for (int i=0; i<ordinals.length; ++i) if (ordinals[i] == ordinal) return i;
    return -1;
  }

  private int index(String tag)
  {
    for (int i=0; i<tags.length; ++i) if (tags[i].equals(tag)) return i;
    return -1;
  }

  public String encodeToString()
  {
    StringBuffer s = new StringBuffer();
    for (int i=0; i<tags.length; ++i) s.append(i == 0 ? "" : ",").append(tags[i]).append('=').append(ordinals[i]);
    return s.toString();
  }

  public static final BEnumRange DEFAULT = new BEnumRange(new int[0], new String[0], null);

  private final int[] ordinals;
  private final String[] tags;
  private final BFrozenEnum[] frozen;
}
