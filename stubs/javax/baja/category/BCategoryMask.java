// Stand-in for the host's javax.baja.category.BCategoryMask: which categories an object is in.
package javax.baja.category;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

/**
 * Keeps the mask text exactly as given, with no parsing and no category bits.
 */
public final class BCategoryMask
  extends BSimple
{
  public static BCategoryMask make(String s) { return new BCategoryMask(s); }

  private BCategoryMask(String s) { this.s = s; }

  public String encodeToString() { return s; }

  public BObject decodeFromString(String s) { return make(s); }

  public static final BCategoryMask NULL = new BCategoryMask("");
  public static final BCategoryMask DEFAULT = NULL;

  private final String s;
}
