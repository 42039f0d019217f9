// Stand-in for the host's javax.baja.status.BStatus: status bits of a value.
package javax.baja.status;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

public final class BStatus
  extends BSimple
{
  public static final int DISABLED = 0x01, FAULT = 0x02, DOWN = 0x04, ALARM = 0x08, STALE = 0x10, OVERRIDDEN = 0x20, NULL = 0x40, UNACKED_ALARM = 0x80;

  public static BStatus make(int bits) { return bits == 0 ? DEFAULT : new BStatus(bits); }

  private BStatus(int bits) { this.bits = bits; }

  public boolean isNull() { return (bits & NULL) != 0; }

  /** The display name of one status bit. */
  public String getDisplayTag(int bit, Context cx)
  {
    for (int i=0; i<TAGS.length; ++i) if ((1 << i) == bit) return TAGS[i];
    return "{" + Integer.toHexString(bit) + "}";
  }

  public String encodeToString() { return Integer.toHexString(bits); }

  public BObject decodeFromString(String s) { return make(Integer.parseInt(s, 16)); }

  private static final String[] TAGS = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null", "unackedAlarm" };
  public static final BStatus DEFAULT = new BStatus(0);
  public static final BStatus ok = DEFAULT;
  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus down = new BStatus(DOWN);

  private final int bits;
}
