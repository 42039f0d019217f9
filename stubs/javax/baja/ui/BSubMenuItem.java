// Stand-in for the host's javax.baja.ui.BSubMenuItem: a menu item that opens a sub menu.
package javax.baja.ui;

public class BSubMenuItem
  extends BMenuItem
{
  public BSubMenuItem() {}
  public BSubMenuItem(BMenu menu) { super(menu.getText() == null ? "" : menu.getText()); this.menu = menu; addWidget(menu); }
  public BSubMenuItem(String text, BMenu menu) { super(text); this.menu = menu; addWidget(menu); }
  public BMenu getMenu() { return menu; }
  private BMenu menu;
}
