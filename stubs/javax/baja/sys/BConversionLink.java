// Stand-in for the host's javax.baja.sys.BConversionLink: a link between slots of different types.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public class BConversionLink
  extends BLink
{
  public BConversionLink() {}

  public BConversionLink(BOrd source, String sourceSlot, String targetSlot, boolean enabled)
  {
    super(source, sourceSlot, targetSlot, enabled);
  }
}
