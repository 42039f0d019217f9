// Stand-in for the host's javax.baja.ui.BToolBar: a row of command buttons.
package javax.baja.ui;

public class BToolBar
  extends BWidget
{
  public BButton add(String name, Command c) { BButton b = new BButton(c); add(name, b); return b; }
}
