// Stand-in for the host's javax.baja.ui.BMenuBar: the menus of a window, held as named slots.
package javax.baja.ui;

public class BMenuBar
  extends BWidget
{
  public BMenu getMenu(String name) { return (BMenu)get(name); }
}
