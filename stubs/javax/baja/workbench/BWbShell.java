// Stand-in for the host's javax.baja.workbench.BWbShell: the workbench window; it opens an ord in a view (the one named, else the first view agent the profile allows), follows hyperlinks and records them, and offers refresh and save commands.
package javax.baja.workbench;

import java.util.ArrayList;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenuBar;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.workbench.view.BWbView;

public class BWbShell
  extends BWidgetShell
{
  public BWbShell() { synchronized (shells) { shells.add(this); } }

  /** The workbench application: every shell made so far (one is made if none was). */
  public static Application getApplication() { return APPLICATION; }
  public static class Application
  {
    public BWbShell[] getShells()
    {
      if (shells.isEmpty()) new BWbShell();
      synchronized (shells) { return (BWbShell[])shells.toArray(new BWbShell[shells.size()]); }
    }
  }
  private static final ArrayList shells = new ArrayList();
  private static final Application APPLICATION = new Application();

  public BWbProfile getProfile() { if (profile == null) profile = new BWbProfile(this); return profile; }
  public void setProfile(BWbProfile p) { profile = p; p.shell = this; }

  /** Opens the ord: a trailing view: query (or viewSpec) names the view; else the first view agent the profile allows. */
  public BWbView open(BOrd ord, String viewSpec) throws Exception
  {
    OrdQuery[] q = ord.parse();
    if (q.length > 0 && q[q.length-1].getScheme().equals("view"))
    {
      if (viewSpec == null) viewSpec = q[q.length-1].getBody();
      StringBuffer s = new StringBuffer();
      for (int i=0; i<q.length-1; ++i) s.append(i == 0 ? "" : "|").append(q[i]);
      ord = BOrd.make(s.toString());
    }
    OrdTarget target = ord.resolve();
    BObject obj = target.get();
    // the shell's target is loaded before any view sees it
    if (obj instanceof javax.baja.sys.BComponent) ((javax.baja.sys.BComponent)obj).loadSlots();
    BWbView view = null;
    if (viewSpec != null) view = (BWbView)Sys.getType(viewSpec).getInstance();
    AgentList agents = obj.getAgents(null);
    for (int i=0; view == null && i<agents.size(); ++i)
    {
      AgentInfo a = agents.get(i);
      if (a.getAgentType().is(BWbView.TYPE) && getProfile().hasView(obj, a)) view = (BWbView)a.getAgentType().getInstance();
    }
    if (view == null) throw new IllegalStateException("No view for " + obj.getType());
    activeTarget = target;
    activeView = view;
    setContent(view);
    view.loadValue(obj, null);
    if (view.loadError != null) throw view.loadError;
    return view;
  }

  public OrdTarget getActiveOrdTarget() { return activeTarget; }
  public BWbView getActiveView() { return activeView; }

  public void hyperlink(HyperlinkInfo info) { hyperlink(info.getOrd()); }

  /** Goes to the ord if the profile allows it; records it; a failure is reported through BDialog.error. */
  public void hyperlink(BOrd ord)
  {
    hyperlinks.add(ord);
    if (!getProfile().canHyperlink(ord)) { BDialog.error(this, "Cannot hyperlink to " + ord); return; }
    try { open(ord, null); }
    catch (Exception e) { BDialog.error(this, "Hyperlink", "Cannot open " + ord, e); }
  }

  public Command getRefreshCommand() { return refresh; }
  public Command getSaveCommand() { return save; }
  public BMenuBar getMenuBar() { if (menuBar == null) menuBar = getProfile().makeMenuBar(); return menuBar; }

  public String describe() { return activeTarget == null ? "" : "active " + activeTarget.getOrd(); }

  /** Stand-in helper: every ord hyperlinked, in order. */
  public final ArrayList hyperlinks = new ArrayList();
  private BWbProfile profile;
  private OrdTarget activeTarget;
  private BWbView activeView;
  private BMenuBar menuBar;

  private final Command refresh = new Command(this, "Refresh")
  {
    public CommandArtifact doInvoke() throws Exception
    {
      if (activeView != null) activeView.loadValue(activeTarget.get(), null);
      return null;
    }
  };

  private final Command save = new Command(this, "Save")
  {
    public CommandArtifact doInvoke() throws Exception
    {
      if (activeView != null) activeView.saveValue();
      return null;
    }
  };
}
