// Stand-in for the host's javax.baja.workbench.view.BWbView: a view on an object in the shell; it holds its content widget and view menus.
package javax.baja.workbench.view;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.workbench.BWbEditor;

public abstract class BWbView
  extends BWbEditor
{
  public static final Type TYPE = Sys.loadType(BWbView.class);

  /** The menus the view adds to the shell (none by default). */
  public BMenu[] getViewMenus() { return new BMenu[0]; }
}
