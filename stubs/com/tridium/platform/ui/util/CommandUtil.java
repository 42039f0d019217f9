// Stand-in for the host's com.tridium.platform.ui.util.CommandUtil: reports a command's failure to the user.
package com.tridium.platform.ui.util;

import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;

public final class CommandUtil
{
  /** An error dialog titled with the command's label; the command keeps the failure (lastError). */
  public static void error(Command command, BWidget owner, Throwable e)
  {
    command.lastError = e;
    BDialog.error(owner, command.getLabel(), String.valueOf(e.getMessage() != null ? e.getMessage() : e.toString()), e);
  }
}
