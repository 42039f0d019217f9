// Stand-in for the device framework's sedona.Short: an unsigned 16-bit value held as an Int.
package sedona;

public final class Short
  extends Int
{
  public static Short make(int val) { return new Short(val & 0xffff); }

  private Short(int val) { super(val); }

  public int typeId() { return shortId; }
  public void encodeBinary(Buf out) { out.u2(val); }
}
