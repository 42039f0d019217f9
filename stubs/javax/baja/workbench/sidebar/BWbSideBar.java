// Stand-in for the host's javax.baja.workbench.sidebar.BWbSideBar: a pane beside the views; told when it starts and when the active view changes.
package javax.baja.workbench.sidebar;

import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbShell;

public abstract class BWbSideBar
  extends BWidget
{
  public void started() {}
  public void activeViewChanged() {}
  public BWbShell getWbShell()
  {
    for (BWidget w = this; w != null; w = w.getParentWidget()) if (w instanceof BWbShell) return (BWbShell)w;
    return null;
  }
}
