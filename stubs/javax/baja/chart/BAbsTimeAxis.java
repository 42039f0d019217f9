// Stand-in for the host's javax.baja.chart.BAbsTimeAxis: an axis of times, in milliseconds.
package javax.baja.chart;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;

public class BAbsTimeAxis
  extends BAxis
{
  public void setAxisMin(BAbsTime t) { axisMin = t; fix(); }
  public void setAxisMax(BAbsTime t) { axisMax = t; fix(); }

  private void fix() { if (axisMin != null && axisMax != null) setRange(axisMin.getMillis(), axisMax.getMillis()); }

  public double toPosition(BObject v) { return ((BAbsTime)v).getMillis(); }

  private BAbsTime axisMin, axisMax;
}
