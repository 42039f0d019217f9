// Stand-in for the host's com.tridium.platform.ui.util.CommandBindings: binds commands to the widgets that show them.
package com.tridium.platform.ui.util;

import javax.baja.ui.Command;

public class CommandBindings
{
  /** A widget told when a command bound to it is enabled or disabled. */
  public static interface Support
  {
    public void setBoundCommandEnabled(Command command, boolean enabled);
  }
}
