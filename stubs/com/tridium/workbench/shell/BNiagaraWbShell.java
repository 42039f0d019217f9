// Stand-in for the host's com.tridium.workbench.shell.BNiagaraWbShell: the workbench's main window (a BWbShell with its side bars).
package com.tridium.workbench.shell;

import javax.baja.workbench.BWbProfile;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.sidebar.BWbSideBar;

public class BNiagaraWbShell
  extends BWbShell
{
  public BNiagaraWbShell() {}
  public BNiagaraWbShell(BWbProfile profile) { setProfile(profile); }

  /** The profile's default side bars that it allows; made, put in the shell and started once. */
  public BWbSideBar[] getSideBars()
  {
    if (sideBars == null)
    {
      BWbSideBar[] all = getProfile().getDefaultSideBars();
      java.util.ArrayList list = new java.util.ArrayList();
      for (int i=0; i<all.length; ++i) if (getProfile().hasSideBar(all[i].getType().getTypeInfo())) list.add(all[i]);
      sideBars = (BWbSideBar[])list.toArray(new BWbSideBar[list.size()]);
      for (int i=0; i<sideBars.length; ++i) { addWidget(sideBars[i]); sideBars[i].started(); }
    }
    return sideBars;
  }

  private BWbSideBar[] sideBars;
}
