// Stand-in for the host's javax.baja.ui.enums.BValign: a frozen enum.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BValign
  extends BFrozenEnum
{
  public static final BValign top = new BValign(0);
  public static final BValign center = new BValign(1);
  public static final BValign bottom = new BValign(2);
  public static final BValign fill = new BValign(3);
  public static final BValign DEFAULT = top;
  private BValign(int o) { super(o); }
}
