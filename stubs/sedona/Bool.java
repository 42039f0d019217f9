// Stand-in for the device framework's sedona.Bool: true, false or null, compared by identity.
package sedona;

public final class Bool
  extends Value
{
  public static final Bool FALSE = new Bool(false, 0);
  public static final Bool TRUE  = new Bool(true, 1);
  public static final Bool NULL  = new Bool(false, 2);

  public static Bool make(boolean b) { return b ? TRUE : FALSE; }

  /** 0 false, 1 true, anything else null. */
  public static Bool make(int ord) { return ord == 0 ? FALSE : ord == 1 ? TRUE : NULL; }

  private Bool(boolean val, int ord) { this.val = val; this.ord = ord; }

  public int typeId() { return boolId; }
  public void encodeBinary(Buf out) { out.u1(ord); }
  public String encodeString() { return ord == 0 ? "false" : ord == 1 ? "true" : "null"; }

  public final boolean val;
  private final int ord;
}
