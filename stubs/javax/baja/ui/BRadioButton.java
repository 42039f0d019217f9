// Stand-in for the host's javax.baja.ui.BRadioButton: a check box drawn round, usually bound to a toggle command of a group.
package javax.baja.ui;

public class BRadioButton
  extends BCheckBox
{
  public BRadioButton() {}
  public BRadioButton(String text) { super(text); }
  public BRadioButton(ToggleCommand cmd) { super(cmd); }
  public String describe() { return (isSelected() ? "(o) " : "( ) ") + getText(); }
}
