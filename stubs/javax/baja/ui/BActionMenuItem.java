// Stand-in for the host's javax.baja.ui.BActionMenuItem: a menu item that invokes a command.
package javax.baja.ui;

public class BActionMenuItem
  extends BMenuItem
{
  public BActionMenuItem() {}
  public BActionMenuItem(Command cmd) { super(cmd); }
}
