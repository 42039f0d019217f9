// Stand-in for the host's javax.baja.ui.enums.BScrollBarPolicy: a frozen enum.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BScrollBarPolicy
  extends BFrozenEnum
{
  public static final BScrollBarPolicy asNeeded = new BScrollBarPolicy(0);
  public static final BScrollBarPolicy always = new BScrollBarPolicy(1);
  public static final BScrollBarPolicy never = new BScrollBarPolicy(2);
  public static final BScrollBarPolicy DEFAULT = asNeeded;
  private BScrollBarPolicy(int o) { super(o); }
}
