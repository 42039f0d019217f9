// Stand-in for the host's javax.baja.workbench.view.BWbView: a view on an object in the shell.
package javax.baja.workbench.view;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public abstract class BWbView
  extends BWidget
{
  public static final Type TYPE = Sys.loadType(BWbView.class);
}
