// Stand-in for the host's javax.baja.chart.BDiscreteLineChart: a chart of series that step between discrete values.
package javax.baja.chart;

public class BDiscreteLineChart
  extends BChart
{
}
