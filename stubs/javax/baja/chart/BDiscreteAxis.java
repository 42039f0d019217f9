// Stand-in for the host's javax.baja.chart.BDiscreteAxis: an axis of listed values, each at its index.
package javax.baja.chart;

import java.util.Arrays;

import javax.baja.sys.BObject;

public class BDiscreteAxis
  extends BAxis
{
  public void setRange(Object[] range)
  {
    this.range = range;
    setRange(0, range.length - 1);
  }

  public Object[] getRange() { return range; }

  /** The index of the value in the range; -1 if it is not listed. */
  public double toPosition(BObject v) { return Arrays.asList(range).indexOf(v); }

  private Object[] range = new Object[0];
}
