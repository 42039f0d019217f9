// Stand-in for the host's javax.baja.ui.BAccelerator: a keyboard shortcut by its text.
package javax.baja.ui;

import javax.baja.sys.BSimple;

public final class BAccelerator
  extends BSimple
{
  public static final BAccelerator NULL = new BAccelerator("");
  public static final BAccelerator DEFAULT = NULL;
  public static BAccelerator make(String s) { return s == null ? NULL : new BAccelerator(s); }
  private BAccelerator(String s) { this.s = s; }
  public String encodeToString() { return s; }
  private final String s;
}
