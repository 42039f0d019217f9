// Stand-in for the host's javax.baja.ui.enums.BHalign: a frozen enum.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BHalign
  extends BFrozenEnum
{
  public static final BHalign left = new BHalign(0);
  public static final BHalign center = new BHalign(1);
  public static final BHalign right = new BHalign(2);
  public static final BHalign fill = new BHalign(3);
  public static final BHalign DEFAULT = left;
  private BHalign(int o) { super(o); }
}
