// Stand-in for the host's javax.baja.ui.table.TableController: reacts to a table's mouse input and makes its pop-up menu; popup() is what a right click does.
package javax.baja.ui.table;

import javax.baja.ui.BMenu;
import javax.baja.ui.event.BMouseEvent;

public class TableController
{
  public BTable getTable() { return table; }
  protected void cellPressed(BMouseEvent e, int row, int col) {}
  protected void cellReleased(BMouseEvent e, int row, int col) {}
  protected void cellDoubleClicked(BMouseEvent e, int row, int col) {}
  protected void cellEntered(BMouseEvent e, int row, int col) {}
  protected void cellExited(BMouseEvent e, int row, int col) {}
  public TableModel getModel() { return table.getModel(); }
  public TableSelection getSelection() { return table.getSelection(); }
  protected BMenu makePopup(TableSubject subject) { return null; }
  /** Stand-in helpers: what a user's press, release and double click on a cell do. */
  public void press(int row, int col) { cellPressed(new BMouseEvent(), row, col); }
  public void release(int row, int col) { cellReleased(new BMouseEvent(), row, col); }
  public void doubleClick(int row, int col) { cellDoubleClicked(new BMouseEvent(), row, col); }
  /** Stand-in helper: the pop-up menu for the selected rows. */
  public BMenu popup() { return makePopup(new TableSubject(table, table.getSelection().getRows())); }
  BTable table;
}
