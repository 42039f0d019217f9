// Stand-in for the device framework's sedona.Long: a 64-bit int value.
package sedona;

public final class Long
  extends Value
{
  public static Long make(long val) { return new Long(val); }

  private Long(long val) { this.val = val; }

  public int typeId() { return longId; }
  public void encodeBinary(Buf out) { out.i8(val); }
  public String encodeString() { return String.valueOf(val); }

  public final long val;
}
