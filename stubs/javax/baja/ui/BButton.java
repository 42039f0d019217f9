// Stand-in for the host's javax.baja.ui.BButton: a push button.
package javax.baja.ui;

import javax.baja.gx.BImage;

public class BButton
  extends BAbstractButton
{
  public BButton() {}
  public BButton(String text) { super(text); }
  public BButton(BImage image) { setImage(image); }
  public BButton(Command cmd) { super(cmd); }
  /**
   * showLabel and showIcon are ignored here; the host honours them.
   */
  public BButton(Command cmd, boolean showLabel, boolean showIcon) { super(cmd); }
}
