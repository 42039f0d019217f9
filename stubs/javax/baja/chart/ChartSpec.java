// Stand-in for the host's javax.baja.chart.ChartSpec: one series with its x and y axes.
package javax.baja.chart;

public class ChartSpec
{
  public ChartSpec(TableSeries series, BAxis xAxis, BAxis yAxis)
  {
    this.series = series; this.xAxis = xAxis; this.yAxis = yAxis;
  }

  public TableSeries getSeries() { return series; }
  public BAxis getYAxis() { return yAxis; }

  void fitAxes()
  {
    int n = series.size();
    double[] x = new double[n], y = new double[n];
    for (int i=0; i<n; ++i) { x[i] = xAxis.toPosition(series.getX(i)); y[i] = yAxis.toPosition(series.getY(i)); }
    xAxis.fit(x);
    yAxis.fit(y);
  }

  private final TableSeries series;
  private final BAxis xAxis, yAxis;
}
