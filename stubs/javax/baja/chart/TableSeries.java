// Stand-in for the host's javax.baja.chart.TableSeries: the points of a series, read from two columns of a table.
package javax.baja.chart;

import javax.baja.collection.BITable;
import javax.baja.sys.BObject;

public class TableSeries
{
  public TableSeries(Object owner, BITable table, String xCol, String yCol)
  {
    this.table = table; this.xCol = xCol; this.yCol = yCol;
  }

  public int size() { return table.size(); }
  public BObject getX(int i) { return table.get(i, table.getColumns().get(xCol)); }
  public BObject getY(int i) { return table.get(i, table.getColumns().get(yCol)); }

  private final BITable table;
  private final String xCol, yCol;
}
