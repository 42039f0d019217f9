// Stand-in for the host's javax.baja.sys.BEnum: a value that is one ordinal/tag of a range.
package javax.baja.sys;

public abstract class BEnum
  extends BSimple
  implements BIEnum
{
  public abstract int getOrdinal();

  public abstract BEnumRange getRange();

  public String getTag() { return getRange().getTag(getOrdinal()); }

  /**
   * Ignores cx, unlike Niagara's lexicon lookup.
   */
  public String getDisplayTag(Context cx) { return javax.baja.util.TextUtil.toFriendly(getTag()); }

  public BEnum getEnum() { return this; }

  public String encodeToString() { return getTag(); }

  public String toString(Context cx) { return getDisplayTag(cx); }
}
