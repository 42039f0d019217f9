// Stand-in for the host's javax.baja.chart.BAxis: one axis of a chart; its range is fitted to the values plotted on it unless set.
package javax.baja.chart;

import javax.baja.sys.BObject;

public abstract class BAxis
  extends BObject
{
  /** Widens the range to hold every value, unless the range was fixed. */
  public void fit(double[] values)
  {
    if (fixed) return;
    for (int i=0; i<values.length; ++i) { min = Math.min(min, values[i]); max = Math.max(max, values[i]); }
  }

  /** The numeric position of a plotted value on this axis. */
  public abstract double toPosition(BObject value);

  public double getMin() { return min; }
  public double getMax() { return max; }

  protected void setRange(double min, double max) { this.min = min; this.max = max; fixed = true; }

  private double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
  private boolean fixed;
}
