// Stand-in for the host's javax.baja.workbench.nav.menu.NavMenuUtil: builds the views sub menu of an object (one hyperlink item per view agent, then help and remote spy).
package javax.baja.workbench.nav.menu;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

public class NavMenuUtil
{
  public static BMenu makeViewsMenu(BWidget owner, BObject object, BOrd ord)
  {
    BMenu menu = new BMenu("Views");
    AgentList agents = object.getAgents(null);
    for (int i=0; i<agents.size(); ++i)
    {
      AgentInfo a = agents.get(i);
      if (a.getAgentType().is(BWbView.TYPE))
        menu.add(a.getAgentType().getTypeName(), new Link(owner, a.getDisplayName(null), BOrd.make(ord, "view:" + a.getAgentId())));
    }
    menu.add(null, new BSeparator());
    menu.add("helpRef", new Link(owner, "Guide on Target", BOrd.make("module://doc" + object.getType().getModule() + "/doc/" + object.getType().getTypeName() + ".html")));
    menu.add("spyRemote", new Link(owner, "Spy Remote", BOrd.make("spy:/" + ord)));
    return menu;
  }

  static class Link extends Command
  {
    Link(BWidget owner, String label, BOrd ord) { super(owner, label); this.ord = ord; }
    public CommandArtifact doInvoke() { ((BWbShell)getShell()).hyperlink(ord); return null; }
    final BOrd ord;
  }
}
