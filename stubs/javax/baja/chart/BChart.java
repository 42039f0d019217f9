// Stand-in for the host's javax.baja.chart.BChart: a chart widget drawing the series of its model; it draws nothing and holds the model, fitting each spec's axes to its series.
package javax.baja.chart;

import javax.baja.ui.BWidget;

public abstract class BChart
  extends BWidget
{
  public void setModel(SimpleChartModel model)
  {
    this.model = model;
    for (int i=0; i<model.size(); ++i) model.get(i).fitAxes();
  }

  public SimpleChartModel getModel() { return model; }

  private SimpleChartModel model;
}
