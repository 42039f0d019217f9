// Stand-in for the device framework's sedona.Str: a text value, kept in buf slots marked asStr.
package sedona;

public final class Str
  extends Value
{
  public static Str make(String val) { return new Str(val); }

  private Str(String val) { this.val = val; }

  public int typeId() { return strId; }
  public void encodeBinary(Buf out) { out.str(val); }
  public String encodeString() { return val; }

  public final String val;
}
