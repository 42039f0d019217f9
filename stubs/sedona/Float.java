// Stand-in for the device framework's sedona.Float: a 32-bit float value.
package sedona;

public final class Float
  extends Value
{
  public static Float make(float val) { return new Float(val); }

  private Float(float val) { this.val = val; }

  public int typeId() { return floatId; }
  public void encodeBinary(Buf out) { out.i4(java.lang.Float.floatToIntBits(val)); }
  public String encodeString() { return String.valueOf(val); }

  public final float val;
}
