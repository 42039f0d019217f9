// Stand-in for the device framework's sedona.Int: a 32-bit int value (also the base of Byte and Short).
package sedona;

public class Int
  extends Value
{
  public static Int make(int val) { return new Int(val); }

  protected Int(int val) { this.val = val; }

  public int typeId() { return intId; }
  public void encodeBinary(Buf out) { out.i4(val); }
  public String encodeString() { return String.valueOf(val); }

  public final int val;
}
