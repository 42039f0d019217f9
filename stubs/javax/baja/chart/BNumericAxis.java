// Stand-in for the host's javax.baja.chart.BNumericAxis: an axis of numbers.
package javax.baja.chart;

import javax.baja.sys.BINumeric;
import javax.baja.sys.BObject;

public class BNumericAxis
  extends BAxis
{
  public double toPosition(BObject v) { return ((BINumeric)v).getNumeric(); }
}
