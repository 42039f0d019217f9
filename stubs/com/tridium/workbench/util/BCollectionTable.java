// Stand-in for the host's com.tridium.workbench.util.BCollectionTable: a view that shows a BITable in a table widget.
package com.tridium.workbench.util;

import javax.baja.collection.BITable;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbView;

public class BCollectionTable
  extends BWbView
{
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    final BITable t = (BITable)value;
    setContent(new BTable(new TableModel()
    {
      public int getRowCount() { return t.size(); }
      public int getColumnCount() { return t.getColumns().size(); }
      public String getColumnName(int c) { return t.getColumns().get(c).getDisplayName(null); }
      public Object getValueAt(int r, int c) { return t.get(r, t.getColumns().get(c)); }
    }));
  }
}
