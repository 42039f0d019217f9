// Stand-in for the host's javax.baja.ui.BMenuItem: an entry of a menu; invoking it runs its command.
package javax.baja.ui;

public class BMenuItem
  extends BAbstractButton
{
  public BMenuItem() {}
  public BMenuItem(String text) { super(text); }
  public BMenuItem(Command cmd) { super(cmd); }
}
