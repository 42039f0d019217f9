/*
 * Shows a Sedona history component as a table. The component's status must be "ok"; otherwise an
 * error label replaces the view. HistUtil.makeTable then reads the history into a table, and the
 * inherited collection table displays it. Any exception from building the table is rethrown as an
 * unchecked BajaRuntimeException.
 */
package com.tridium.nsedona.ui.history;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.workbench.util.BCollectionTable;

import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;

/**
 * BHistoryTable renders a Sedona history as a table.
 */
public class BHistoryTable extends BCollectionTable
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////


  public Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BHistoryTable.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * Load data into table.
   */
  public void doLoadValue(BObject obj, Context cx)
  {
    BSedonaComponent his = (BSedonaComponent)obj;
    // The status property is read as a string and compared exactly with "ok".
    String status = his.propertyValueToString(his.getProperty("status"), null);
    if (!status.equals("ok"))
    {
      setContent(new BLabel(BDialog.ERROR_ICON, "Cannot load History: status=" + status));
      return;
    }
    
    try
    {
      super.doLoadValue((BObject)HistUtil.makeTable(his, cx), cx);
    }
    catch(Exception e)
    {
      // This override declares no checked exceptions, so failures from reading the history are
      // wrapped in an unchecked exception.
      throw new BajaRuntimeException(e);
    }
  }
}
