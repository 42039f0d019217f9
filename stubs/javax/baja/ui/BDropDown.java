// Stand-in for the host's javax.baja.ui.BDropDown: a field with a pop-down; the topics shared by the list and text drop-downs.
package javax.baja.ui;

import javax.baja.sys.Topic;

public abstract class BDropDown
  extends BWidget
{
  public static final Topic valueModified = newTopic(0);
  public static final Topic actionPerformed = newTopic(0);

  /**
   * Does nothing here, so the pop-down is never disabled.
   */
  public void setDropDownEnabled(boolean e) {}
}
