// Stand-in for the host's javax.baja.security.BPassword: a password value; it prints as stars.
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BPassword
  extends BSimple
{
  public static BPassword make(String s) { return s == null || s.length() == 0 ? DEFAULT : new BPassword(s); }

  private BPassword(String s) { this.s = s; }

  public String getString() { return s; }

  public String encodeToString() { return s; }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString() { return "********"; }

  public static final BPassword DEFAULT = new BPassword("");

  private final String s;
}
