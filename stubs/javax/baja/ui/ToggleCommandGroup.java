// Stand-in for the host's javax.baja.ui.ToggleCommandGroup: toggle commands of which one is selected at a time.
package javax.baja.ui;

import java.util.ArrayList;

public class ToggleCommandGroup
{
  public ToggleCommandGroup() {}
  public ToggleCommandGroup(ToggleCommand[] cmds) { for (int i=0; i<cmds.length; ++i) add(cmds[i]); }
  public void add(ToggleCommand c) { list.add(c); c.group = this; }
  /** Called when a command of the group is selected by its invocation. */
  public void selected(ToggleCommand c) {}
  void deselectOthers(ToggleCommand c)
  {
    for (int i=0; i<list.size(); ++i) if (list.get(i) != c) ((ToggleCommand)list.get(i)).setSelected(false);
  }
  private final ArrayList list = new ArrayList();
}
