// Stand-in for the device framework's sedona.Byte: an unsigned 8-bit value held as an Int.
package sedona;

public final class Byte
  extends Int
{
  public static Byte make(int val) { return new Byte(val & 0xff); }

  private Byte(int val) { super(val); }

  public int typeId() { return byteId; }
  public void encodeBinary(Buf out) { out.u1(val); }
}
