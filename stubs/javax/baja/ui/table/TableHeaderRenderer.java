// Stand-in for the host's javax.baja.ui.table.TableHeaderRenderer: how the column headers are shown; it paints nothing.
package javax.baja.ui.table;

import javax.baja.gx.Graphics;

public class TableHeaderRenderer
{
  /** One header cell being rendered. */
  public static class Header
  {
    public int column;
    public double width, height;
  }
  public BTable getTable() { return table; }
  public void paintHeader(Graphics g, Header header) {}
  BTable table;
}
