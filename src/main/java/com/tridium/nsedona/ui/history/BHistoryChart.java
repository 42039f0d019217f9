/*
 * Shows a Sedona history component as a chart in Workbench. The constructor puts a chart pane with
 * grid lines inside an edge pane. doLoadValue keeps the component, checks its status property and
 * shows an error label instead of the chart unless the status is "ok". It then builds a table with
 * HistUtil.makeTable, stores it in data and calls loadChart. loadChart reads that stored table, so
 * it needs data to be set first. It chooses a numeric line chart or a false/true discrete chart
 * from the type of the table's value column. It plots timestamp against value on a time axis, uses
 * the table's title facet as the header, and shows a five-minute window ending now when the table
 * is empty.
 */
package com.tridium.nsedona.ui.history;

import com.tridium.nsedona.sys.BSedonaComponent;

import javax.baja.chart.BAbsTimeAxis;
import javax.baja.chart.BAxis;
import javax.baja.chart.BChart;
import javax.baja.chart.BChartPane;
import javax.baja.chart.BDiscreteAxis;
import javax.baja.chart.BDiscreteLineChart;
import javax.baja.chart.BLineChart;
import javax.baja.chart.BNumericAxis;
import javax.baja.chart.ChartSpec;
import javax.baja.chart.SimpleChartModel;
import javax.baja.chart.TableSeries;
import javax.baja.collection.BITable;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.workbench.view.BWbView;

/**
 * BHistoryChart renders a Sedona history as a chart.
 */
public class BHistoryChart extends BWbView
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////


  public Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BHistoryChart.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
////////////////////////////////////////////////////////////////
// BHistoryChart
////////////////////////////////////////////////////////////////

  public BHistoryChart()
  {
    BEdgePane main = new BEdgePane();
    chartPane = new BChartPane();
    chartPane.getCanvas().setShowHorizontalGridLines(true);
    chartPane.getCanvas().setShowVerticalGridLines(true);
    main.setCenter(chartPane);
    setContent(main);
  }

////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  protected void doLoadValue(BObject obj, Context cx)
    throws Exception
  {
    this.his = (BSedonaComponent)obj;
    // The status is compared as a string, so any text other than "ok" stops the load.
    String status = his.propertyValueToString(his.getProperty("status"), null);
    if (!status.equals("ok"))
    {
      // The label replaces the whole view content, so no chart is built for this load.
      setContent(new BLabel(BDialog.ERROR_ICON, "Cannot load History: status=" + status));
      return;
    }
    
    this.data = HistUtil.makeTable(his, cx);
    loadChart();
  }

  protected void loadChart()
  {
    // Column 1 is the "value" column, because makeTable adds "timestamp" first and "value" second.
    Type type = data.getColumns().get(1).getType();
    BAxis valueAxis= null;
    BAxis timeAxis = null;
    BChart chart = null;
    // A numeric value type gets a continuous axis and line chart; the other case here, boolean
    // values, gets a discrete axis.
    if(type.is(BINumeric.TYPE))
    {
      valueAxis = new BNumericAxis();
      chart = new BLineChart();
    }
    else
    {
      valueAxis = new BDiscreteAxis();
      ((BDiscreteAxis)valueAxis).setRange(new Object[] {BBoolean.FALSE, BBoolean.TRUE });
      chart = new BDiscreteLineChart();
    }
    SimpleChartModel model = new SimpleChartModel();
    
    // load title
    chartPane.getHeader().setTitle(data.getTableFacets().gets("title", "History"));
    
    // The column names must match the ones makeTable creates, or the series finds no data.
    TableSeries series = new TableSeries(null, data, "timestamp", "value");
    
    
    timeAxis = new BAbsTimeAxis();
    
    // With no rows the time axis has no data to scale to, so it is fixed to the last five minutes
    // before now.
    if(data.size() == 0)
    {
      //show empty
      ((BAbsTimeAxis)timeAxis).setAxisMin(BAbsTime.now().subtract(BRelTime.makeMinutes(5)));
      ((BAbsTimeAxis)timeAxis).setAxisMax(BAbsTime.now());
    }
    
    
    model.add(new ChartSpec(series, timeAxis, valueAxis));
    
    chart.setModel(model);
    
    chartPane.add("chart", chart);
    chartPane.relayout();
    
  }
  

  protected BSedonaComponent his;
  /**
   * The table from the last successful load, read by loadChart.
   */
  protected BITable data;
  protected BChartPane chartPane;
}
