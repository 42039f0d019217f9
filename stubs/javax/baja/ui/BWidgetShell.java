// Stand-in for the host's javax.baja.ui.BWidgetShell: the top of a widget tree (a window); it counts busy periods.
package javax.baja.ui;

public class BWidgetShell
  extends BWidget
{
  public void enterBusy() { busy++; }
  public void exitBusy() { busy--; }
  public String describe() { return busy > 0 ? "busy" : ""; }
  private int busy;
}
