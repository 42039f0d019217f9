// Stand-in for the host's javax.baja.chart.BChartPane: a pane holding a header, a canvas and the charts added to it.
package javax.baja.chart;

import javax.baja.ui.BWidget;

public class BChartPane
  extends BWidget
{
  public Canvas getCanvas() { return canvas; }
  public Header getHeader() { return header; }

  /** The chart area: whether grid lines are shown. */
  public static class Canvas
  {
    public void setShowHorizontalGridLines(boolean b) { hGrid = b; }
    public void setShowVerticalGridLines(boolean b) { vGrid = b; }
    public boolean hGrid, vGrid;
  }

  /** The title above the charts. */
  public static class Header
  {
    public void setTitle(String t) { title = t; }
    public String getTitle() { return title; }
    private String title = "";
  }

  private final Canvas canvas = new Canvas();
  private final Header header = new Header();
}
