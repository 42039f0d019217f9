// Stand-in for the host's javax.baja.ui.list.ListController: reacts to a list's mouse input and makes its pop-up menu.
package javax.baja.ui.list;

import javax.baja.ui.BMenu;
import javax.baja.ui.event.BMouseEvent;

public class ListController
{
  public BList getList() { return list; }
  protected void itemDoubleClicked(BMouseEvent e, int index) {}
  protected void itemDragged(BMouseEvent e, int index) {}
  protected void itemEntered(BMouseEvent e, int index) {}
  public ListSelection getSelection() { return list.getSelection(); }
  protected BMenu makePopup(ListSubject subject) { return null; }
  /** Stand-in helpers: what a user's double click, drag and right click (on the selected items) do. */
  public void doubleClick(int index) { itemDoubleClicked(new BMouseEvent(), index); }
  public void drag(int index) { itemDragged(new BMouseEvent(), index); }
  public BMenu popup() { return makePopup(new ListSubject(list.getSelectedItems())); }
  BList list;
}
