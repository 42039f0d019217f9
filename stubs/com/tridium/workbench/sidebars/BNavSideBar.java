// Stand-in for the host's com.tridium.workbench.sidebars.BNavSideBar: the nav tree side bar (empty here).
package com.tridium.workbench.sidebars;

import javax.baja.workbench.sidebar.BWbSideBar;

public class BNavSideBar
  extends BWbSideBar
{
}
