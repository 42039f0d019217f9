// Stand-in for the host's javax.baja.workbench.BWbShell: the workbench window; it opens an ord in a view (the one named, else the first view agent the profile allows) beside its side bars, follows hyperlinks and records them, and offers refresh and save commands.
package javax.baja.workbench;

import java.util.ArrayList;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenuBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.workbench.sidebar.BWbSideBar;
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

  /**
   * Opens the ord: a trailing view: query (or viewSpec) names the view; else the first view agent the profile allows.
   * The ord resolves against the session of the active view, if any (so soxapp:|slot:/x names a component of that session's app).
   * The view replaces the active one; the side bars stay and hear the change.
   */
  public BWbView open(BOrd ord, String viewSpec) throws Exception
  {
    OrdQuery[] q = ord.parse();
    if (viewSpec == null && q.length > 0 && q[q.length-1].getScheme().equals("view")) viewSpec = q[q.length-1].getBody();
    BObject base = null;
    for (OrdTarget t = activeTarget; t != null && base == null; t = t.getBase()) if (t.get() instanceof BISession) base = t.get();
    OrdTarget target = resolve(ord, base);
    BObject obj = target.get();
    BWbView view = null;
    if (viewSpec != null) view = (BWbView)Sys.getType(viewSpec).getInstance();
    AgentList agents = obj.getAgents(null);
    for (int i=0; view == null && i<agents.size(); ++i)
    {
      AgentInfo a = agents.get(i);
      if (a.getAgentType().is(BWbView.TYPE) && getProfile().hasView(obj, a)) view = (BWbView)a.getAgentType().getInstance();
    }
    if (view == null) throw new IllegalStateException("No view for " + obj.getType());
    removeWidget(activeView);
    addWidget(view);
    activeBase = base;
    activeView = view;
    show(target);
    return view;
  }

  /** The shell's target is loaded before any view sees it. */
  private static OrdTarget resolve(BOrd ord, BObject base)
  {
    OrdTarget t = ord.resolve(base);
    if (t.get() instanceof BComponent) ((BComponent)t.get()).loadSlots();
    return t;
  }

  /** The active view loads the target; each side bar hears the change. */
  private void show(OrdTarget target) throws Exception
  {
    activeTarget = target;
    activeView.loadValue(target.get(), null);
    BWidget[] w = getChildWidgets();
    for (int i=0; i<w.length; ++i) if (w[i] instanceof BWbSideBar) ((BWbSideBar)w[i]).activeViewChanged();
    if (activeView.loadError != null) throw activeView.loadError;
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
  private BObject activeBase;
  private BWbView activeView;
  private BMenuBar menuBar;

  private final Command refresh = new Command(this, "Refresh")
  {
    public CommandArtifact doInvoke() throws Exception
    {
      // the active ord is resolved again (from the same base), so the view shows what it names now
      if (activeView != null) show(resolve(activeTarget.getOrd(), activeBase));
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
