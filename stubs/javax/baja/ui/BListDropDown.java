// Stand-in for the host's javax.baja.ui.BListDropDown: a drop-down that picks one item of a list; select() is what a user's pick does.
package javax.baja.ui;

import javax.baja.sys.Topic;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;

public class BListDropDown
  extends BDropDown
{
  public static final Topic listActionPerformed = newTopic(0);

  public BListDropDown() {}
  public BListDropDown(Object[] items) { for (int i=0; i<items.length; ++i) list.addItem(items[i]); }

  public BList getList() { return list; }
  public void listActionPerformed() { fire(listActionPerformed, new BWidgetEvent(0, this), null); }
  public int getSelectedIndex() { return list.getSelectedIndex(); }
  public void setSelectedIndex(int i) { list.setSelectedIndex(i); }
  public Object getSelectedItem() { return list.getSelectedItem(); }
  public void setSelectedItem(Object o) { list.setSelectedItem(o); }
  /** Stand-in helper: what a user's pick does: select the item, then fire valueModified and listActionPerformed. */
  public void select(int i)
  {
    setSelectedIndex(i);
    fire(valueModified, new BWidgetEvent(0, this), null);
    fire(listActionPerformed, new BWidgetEvent(0, this), null);
  }
  public String describe() { return "selected " + getSelectedItem() + " of " + list.describe(); }

  private final BList list = new BList();
}
