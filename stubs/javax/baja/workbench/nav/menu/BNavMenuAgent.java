// Stand-in for the host's javax.baja.workbench.nav.menu.BNavMenuAgent: an agent that makes the pop-up menu of an object in the nav tree.
package javax.baja.workbench.nav.menu;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;

public abstract class BNavMenuAgent
  extends BObject
{
  public BMenu makeMenu(BWidget owner, BObject object, Context cx) { return doMakeMenu(owner, object, cx); }
  protected abstract BMenu doMakeMenu(BWidget owner, BObject object, Context cx);
}
