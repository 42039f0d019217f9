// Stand-in for the host's com.tridium.workbench.shell.WbMain: the workbench's start. main(ord [viewType]) loads the module registration, resolves the ord, opens the view named (else the default view agent) and prints the view's widget tree as text. Brand and licence info: none installed.
package com.tridium.workbench.shell;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.workbench.BWbProfile;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

public class WbMain
{
  public static String brandTitle = "Workbench";
  public static String brandSplash = "";

  public static void loadBrand() { brandTitle = System.getProperty("wb.brand.title", brandTitle); brandSplash = System.getProperty("wb.brand.splash", brandSplash); }

  /** Who the licence is for; null: no licence is installed. */
  public static String getLicenseInfo() { return null; }

  public static void openHelp(BWbShell shell, BOrd ord) { shell.hyperlink(ord); }

  /** args: ord [view type spec]; -Dwb.profile=module:Type picks the profile. */
  public static void main(String[] args) throws Exception
  {
    if (args.length < 1) { System.err.println("usage: WbMain <ord> [<view type, e.g. nsedona:SedonaPropertySheet>]"); System.exit(2); }
    Sys.getRegistry();
    BNiagaraWbShell shell = new BNiagaraWbShell();
    String profile = System.getProperty("wb.profile");
    if (profile != null) shell.setProfile((BWbProfile)Sys.getRegistry().classOf(profile).getConstructor(new Class[] { BWbShell.class }).newInstance(new Object[] { shell }));
    BWbView view = shell.open(BOrd.make(args[0]), args.length > 1 ? args[1] : null);
    System.out.println(args[0] + " in " + view.getType());
    System.out.print(view.toTreeString());
    System.exit(0);
  }
}
