// Stand-in for the host's javax.baja.ui.BCheckBox: a labelled on/off box.
package javax.baja.ui;

public class BCheckBox
  extends BAbstractButton
{
  public BCheckBox() { super(""); }
  public BCheckBox(String text) { super(text); }
  public BCheckBox(String text, boolean selected) { super(text); this.selected = selected; }
  public BCheckBox(ToggleCommand cmd) { super(cmd); }

  public boolean isSelected() { return getCommand() instanceof ToggleCommand ? ((ToggleCommand)getCommand()).isSelected() : selected; }
  public void setSelected(boolean s) { if (getCommand() instanceof ToggleCommand) ((ToggleCommand)getCommand()).setSelected(s); else selected = s; }
  public void press() { if (!(getCommand() instanceof ToggleCommand)) selected = !selected; super.press(); }
  public String describe() { return (isSelected() ? "[x] " : "[ ] ") + getText(); }

  private boolean selected;
}
