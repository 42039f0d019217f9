// Stand-in for the host's javax.baja.chart.BLineChart: a chart joining the points of each series with lines.
package javax.baja.chart;

public class BLineChart
  extends BChart
{
}
