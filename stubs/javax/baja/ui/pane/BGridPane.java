// Stand-in for the host's javax.baja.ui.pane.BGridPane: widgets in a grid of a given column count, filled row by row.
package javax.baja.ui.pane;

import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane
  extends BPane
{
  public BGridPane() {}
  public BGridPane(int columns) { this.columns = columns; }
  public int getColumnCount() { return columns; }
  public void setColumnCount(int c) { columns = c; }
  /**
   * These layout settings are ignored in this stub, unlike the host's grid.
   */
  public void setColumnGap(double g) {}
  public void setRowGap(double g) {}
  public void setHalign(BHalign a) {}
  public void setValign(BValign a) {}
  public void setColumnAlign(BHalign a) {}
  public void setRowAlign(BValign a) {}
  public void setUniformColumnWidth(boolean b) {}
  public void setStretchColumn(int c) {}
  public String describe() { return columns + " columns"; }
  private int columns = 2;
}
