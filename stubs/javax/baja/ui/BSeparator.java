// Stand-in for the host's javax.baja.ui.BSeparator: a line between menu items or tool bar buttons.
package javax.baja.ui;

public class BSeparator
  extends BMenuItem
{
  public BSeparator() {}
  public String describe() { return "----"; }
}
