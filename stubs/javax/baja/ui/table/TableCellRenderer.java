// Stand-in for the host's javax.baja.ui.table.TableCellRenderer: how a cell is shown; it paints nothing.
package javax.baja.ui.table;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;

public class TableCellRenderer
{
  /** One cell being rendered. */
  public static class Cell
  {
    public int row, column;
    public double width, height;
    public Object value;
    public boolean selected, focus;
  }

  public BTable getTable() { return table; }
  public double getPreferredCellWidth(Cell cell) { return getFont(cell).width(getCellText(cell)) + 8; }
  public double getCellHeight() { return 18; }
  public String getCellText(Cell cell) { return String.valueOf(cell.value); }
  public void paintCell(Graphics g, Cell cell) {}
  protected void paintCellBackground(Graphics g, Cell cell) {}
  public BBrush getForeground(Cell cell) { return BBrush.make("#000000"); }
  public BBrush getBackground(Cell cell) { return BBrush.make("#ffffff"); }
  public BBrush getSelectionForeground(Cell cell) { return BBrush.make("#ffffff"); }
  public BBrush getSelectionBackground(Cell cell) { return BBrush.make("#316ac5"); }
  public BFont getFont(Cell cell) { return BFont.DEFAULT; }
  BTable table;
}
