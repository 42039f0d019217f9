// Stand-in for the host's com.tridium.workbench.nav.BComponentMenuAgent: the pop-up menu of a component (views, then edit commands); reorder works, the other edit commands are offered by label only.
package com.tridium.workbench.nav;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.nav.menu.BNavMenuAgent;
import javax.baja.workbench.nav.menu.NavMenuUtil;

import com.tridium.workbench.util.BReorderPad;

public class BComponentMenuAgent
  extends BNavMenuAgent
{
  protected BMenu doMakeMenu(BWidget owner, BObject object, Context cx)
  {
    BComponent c = object instanceof BComponentSpace ? ((BComponentSpace)object).getRootComponent() : object.asComponent();
    BMenu menu = new BMenu();
    menu.add("views", new BSubMenuItem(NavMenuUtil.makeViewsMenu(owner, c, c.getNavOrd())));
    menu.add(null, new BSeparator());
    String[] names = { "cut", "copy", "paste", "duplicate", "delete" };
    for (int i=0; i<names.length; ++i) menu.add(names[i], label(owner, names[i]));
    menu.add(null, new BSeparator());
    menu.add("find", label(owner, "find"));
    menu.add("composite", label(owner, "composite"));
    menu.add(null, new BSeparator());
    menu.add("rename", label(owner, "rename"));
    menu.add("setDisplayName", label(owner, "setDisplayName"));
    menu.add("reorder", new Reorder(owner, c));
    return menu;
  }

  /**
   * Each command built here is disabled and does nothing, so in this stub only reorder acts. In
   * Workbench, the component menu's cut, copy, paste, delete and rename commands carry out their
   * edits.
   */
  static Command label(BWidget owner, String name) { Command c = new Command(owner, name); c.setEnabled(false); return c; }

  /** Reorders all dynamic properties through a BReorderPad. */
  static class Reorder extends Command
  {
    Reorder(BWidget owner, BComponent c) { super(owner, "reorder"); this.c = c; }
    public CommandArtifact doInvoke()
    {
      BReorderPad pad = new BReorderPad(c, null);
      if (BDialog.open(getOwner(), "Reorder", pad, BDialog.OK_CANCEL) != BDialog.OK) return null;
      c.reorder(pad.newOrder());
      return null;
    }
    final BComponent c;
  }

  public static final BComponentMenuAgent INSTANCE = new BComponentMenuAgent();
}
