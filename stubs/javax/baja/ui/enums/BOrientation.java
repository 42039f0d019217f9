// Stand-in for the host's javax.baja.ui.enums.BOrientation: a frozen enum.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BOrientation
  extends BFrozenEnum
{
  public static final BOrientation horizontal = new BOrientation(0);
  public static final BOrientation vertical = new BOrientation(1);
  public static final BOrientation DEFAULT = horizontal;
  private BOrientation(int o) { super(o); }
}
