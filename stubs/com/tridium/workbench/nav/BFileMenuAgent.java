// Stand-in for the host's com.tridium.workbench.nav.BFileMenuAgent: adds a file's edit commands (cut, copy, paste, delete, rename) to a menu; the stand-in offers them by label only.
package com.tridium.workbench.nav;

import javax.baja.file.BIFile;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;

public class BFileMenuAgent
{
  public static void addEditCommands(BMenu menu, BWidget owner, BIFile file)
  {
    String[] names = { "cut", "copy", "paste", "delete", "rename" };
    for (int i=0; i<names.length; ++i) menu.add(names[i], BComponentMenuAgent.label(owner, names[i]));
  }
}
