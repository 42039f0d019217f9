// Stand-in for the host's javax.baja.ui.enums.BButtonStyle: a frozen enum.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BButtonStyle
  extends BFrozenEnum
{
  public static final BButtonStyle normal = new BButtonStyle(0);
  public static final BButtonStyle toolBar = new BButtonStyle(1);
  public static final BButtonStyle hyperlink = new BButtonStyle(2);
  public static final BButtonStyle DEFAULT = normal;
  private BButtonStyle(int o) { super(o); }
}
