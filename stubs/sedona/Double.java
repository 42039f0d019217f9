// Stand-in for the device framework's sedona.Double: a 64-bit float value.
package sedona;

public final class Double
  extends Value
{
  public static Double make(double val) { return new Double(val); }

  private Double(double val) { this.val = val; }

  public int typeId() { return doubleId; }
  public void encodeBinary(Buf out) { out.i8(java.lang.Double.doubleToLongBits(val)); }
  public String encodeString() { return String.valueOf(val); }

  public final double val;
}
