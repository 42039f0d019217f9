// Stand-in for the host's javax.baja.ui.BAbstractButton: a pressable widget bound to a command; press() invokes it.
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.Topic;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.event.BWidgetEvent;

public abstract class BAbstractButton
  extends BWidget
{
  public static final Topic actionPerformed = newTopic(0);

  /** Builds the drop-down menu of a button. */
  public static class MenuController
  {
    public javax.baja.ui.BMenu makeMenu(BAbstractButton b) { return null; }
  }

  protected BAbstractButton() {}
  protected BAbstractButton(String text) { this.text = text; }
  protected BAbstractButton(Command cmd) { setCommand(cmd); }

  public Command getCommand() { return command; }
  public void setCommand(Command c) { command = c; if (c != null) { text = c.getLabel(); image = c.getIcon(); } }
  /**
   * showLabel and showIcon are ignored, so the button always takes both the command's label and
   * icon.
   */
  public void setCommand(Command c, boolean showLabel, boolean showIcon) { setCommand(c); }
  public String getText() { return command != null ? command.getLabel() : text; }
  public void setText(String t) { text = t; }
  public BImage getImage() { return image; }
  public void setImage(BImage i) { image = i; }
  public boolean isEnabled() { return command != null ? command.isEnabled() && super.isEnabled() : super.isEnabled(); }
  /**
   * The style is dropped here.
   */
  public void setButtonStyle(BButtonStyle s) {}

  /** Stand-in helper: what a user's press does: invoke the command, then fire actionPerformed. */
  public void press()
  {
    if (command != null) command.invoke();
    fire(actionPerformed, new BWidgetEvent(0, this), null);
  }

  public String describe() { return "[" + getText() + "]"; }

  private Command command;
  private String text = "";
  private BImage image;
}
