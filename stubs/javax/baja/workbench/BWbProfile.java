// Stand-in for the host's javax.baja.workbench.BWbProfile: what the shell offers (start and home ords, views, side bars, tools, options, hyperlinks) and its menu bar; the base allows everything.
package javax.baja.workbench;

import javax.baja.agent.AgentInfo;
import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuBar;
import javax.baja.ui.BSeparator;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.sidebar.BWbSideBar;

import com.tridium.workbench.shell.WbCommands;
import com.tridium.workbench.shell.WbMain;

public class BWbProfile
  extends javax.baja.sys.BObject
{
  public BWbProfile() {}
  public BWbProfile(BWbShell shell) { this.shell = shell; }

  public BWbShell getShell() { return shell; }

  public BOrd getStartOrd() { return getHomeOrd(); }
  public BOrd getHomeOrd() { return WbCommands.getAboutOrd(); }
  public boolean canHyperlink(BOrd ord) { return true; }
  public boolean hasView(BObject value, AgentInfo info) { return true; }
  public boolean hasSideBar(TypeInfo t) { return true; }
  public BWbSideBar[] getDefaultSideBars() { return new BWbSideBar[0]; }
  public boolean hasTool(TypeInfo t) { return true; }
  public boolean hasUserOptions(TypeInfo t) { return true; }

  /** The base menu bar: file (refresh, save) and help (contents, on view, about). */
  public BMenuBar makeMenuBar()
  {
    BMenuBar bar = new BMenuBar();
    BMenu file = new BMenu("File");
    if (shell != null) { file.add("refresh", shell.getRefreshCommand()); file.add("save", shell.getSaveCommand()); }
    bar.add("file", file);
    BMenu help = new BMenu("Help");
    help.add("contents", new Command(shell, "Help Contents")
    {
      public CommandArtifact doInvoke() { WbMain.openHelp(shell, BOrd.make("module://docHome/index.html")); return null; }
    });
    help.add("onView", new Command(shell, "On View")
    {
      public CommandArtifact doInvoke()
      {
        if (shell.getActiveView() != null) WbMain.openHelp(shell, BOrd.make("module://" + shell.getActiveView().getType().getModule() + "/doc/index.html"));
        return null;
      }
    });
    help.add(null, new BSeparator());
    help.add("about", new Command(shell, "About")
    {
      public CommandArtifact doInvoke() { shell.hyperlink(getHomeOrd()); return null; }
    });
    bar.add("help", help);
    return bar;
  }

  BWbShell shell;
}
