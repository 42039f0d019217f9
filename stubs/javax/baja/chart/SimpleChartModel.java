// Stand-in for the host's javax.baja.chart.SimpleChartModel: a list of chart specs.
package javax.baja.chart;

import java.util.ArrayList;

public class SimpleChartModel
{
  public void add(ChartSpec spec) { specs.add(spec); }
  public int size() { return specs.size(); }
  public ChartSpec get(int i) { return (ChartSpec)specs.get(i); }

  private final ArrayList specs = new ArrayList();
}
