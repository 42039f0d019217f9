// Stand-in for the host's com.tridium.workbench.shell.WbCommands: the shell's standard commands; the ord of the standard about page.
package com.tridium.workbench.shell;

import javax.baja.naming.BOrd;

public class WbCommands
{
  public static BOrd getAboutOrd() { return BOrd.make("module://workbench/rc/about.html"); }
}
