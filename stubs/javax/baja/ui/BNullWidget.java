// Stand-in for the host's javax.baja.ui.BNullWidget: an empty place holder.
package javax.baja.ui;

public class BNullWidget
  extends BWidget
{
}
