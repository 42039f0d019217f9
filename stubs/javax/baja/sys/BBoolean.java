// Stand-in for the host's javax.baja.sys.BBoolean: true or false.
package javax.baja.sys;

public final class BBoolean
  extends BSimple
  implements BIBoolean
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  public static BBoolean make(String s) { return make("true".equals(s)); }

  private BBoolean(boolean v) { this.v = v; }

  public boolean getBoolean() { return v; }

  public BFacets getBooleanFacets() { return BFacets.NULL; }

  public int getOrdinal() { return v ? 1 : 0; }

  public String encodeToString() { return String.valueOf(v); }

  public BObject decodeFromString(String s) { return make(s); }

  /** The display text of a boolean: the context's trueText/falseText facets, else "true"/"false". */
  public static String toString(boolean b, Context cx)
  {
    if (cx != null)
    {
      BObject t = cx.getFacet(b ? "trueText" : "falseText");
      if (t != null) return t.toString();
    }
    return String.valueOf(b);
  }

  public String toString(Context cx) { return toString(v, cx); }

  public static final Type TYPE = Sys.loadType(BBoolean.class);

  private final boolean v;
}
