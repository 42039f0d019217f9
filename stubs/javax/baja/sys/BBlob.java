// Stand-in for the host's javax.baja.sys.BBlob: an immutable byte array value.
package javax.baja.sys;

public final class BBlob
  extends BSimple
{
  public static BBlob make(byte[] b) { return new BBlob((byte[])b.clone()); }

  private BBlob(byte[] b) { this.b = b; }

  public byte[] copyBytes() { return (byte[])b.clone(); }

  public int length() { return b.length; }

  public String encodeToString()
  {
    StringBuffer s = new StringBuffer();
    for (int i=0; i<b.length; ++i) s.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    byte[] r = new byte[s.length()/2];
    for (int i=0; i<r.length; ++i) r[i] = (byte)Integer.parseInt(s.substring(2*i, 2*i+2), 16);
    return new BBlob(r);
  }

  public static final BBlob DEFAULT = new BBlob(new byte[0]);
  public static final Type TYPE = Sys.loadType(BBlob.class);

  private final byte[] b;
}
