// Stand-in for the host's javax.baja.ui.ToggleCommand: a command with a selected state; invoking it flips the state.
package javax.baja.ui;

import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;

public class ToggleCommand
  extends Command
{
  public ToggleCommand(BWidget owner, String label) { super(owner, label); }
  public ToggleCommand(BWidget owner, BModule module, String key) { super(owner, module, key); }
  public ToggleCommand(BWidget owner, Lexicon lex, String key) { super(owner, lex, key); }
  public ToggleCommand(BWidget owner, String label, javax.baja.gx.BImage icon, BAccelerator a, String d) { super(owner, label, icon, a, d); }

  public CommandArtifact doInvoke() throws Exception
  {
    if (group != null) { setSelected(true); group.selected(this); }
    else setSelected(!selected);
    return null;
  }

  public boolean isSelected() { return selected; }
  public void setSelected(boolean s)
  {
    selected = s;
    if (s && group != null) group.deselectOthers(this);
  }
  public String toString() { return super.toString() + (selected ? " [x]" : " [ ]"); }

  ToggleCommandGroup group;
  private boolean selected;
}
