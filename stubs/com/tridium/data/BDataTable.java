// Stand-in for the host's com.tridium.data.BDataTable: an in-memory table filled row by row.
package com.tridium.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BInteger;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public class BDataTable
  extends BObject
  implements BITable
{
  public void addColumn(String name, String display, Type type, int flags, BFacets facets)
  {
    cols.add(new Col(name, display, type, flags, facets));
  }

  public void startRows() { rows.clear(); }
  public void startRow() { row = new BObject[cols.size()]; n = 0; }
  /** Sets the next cell of the current row. */
  public void set(BObject v, Context cx) { row[n++] = v; }
  public void set(boolean v, Context cx) { set(BBoolean.make(v), cx); }
  public void set(int v, Context cx) { set(BInteger.make(v), cx); }
  public void set(float v, Context cx) { set(BFloat.make(v), cx); }
  public void endRow() { rows.add(row); row = null; }
  public void endRows() {}

  public void setTableFacets(BFacets f) { facets = f; }
  public BFacets getTableFacets() { return facets; }

  public int size() { return rows.size(); }

  public BObject get(int r, Column c) { return ((BObject[])rows.get(r))[cols.indexOf(c)]; }

  public ColumnList getColumns()
  {
    return new ColumnList()
    {
      public int size() { return cols.size(); }
      public Column get(int i) { return (Column)cols.get(i); }
      public Column get(String name)
      {
        for (int i=0; i<cols.size(); ++i) if (get(i).getName().equals(name)) return get(i);
        return null;
      }
    };
  }

  /** A copy of this table with its rows sorted by that column. */
  public BITable sort(Column c, final boolean ascending)
  {
    final int i = cols.indexOf(c);
    BDataTable t = new BDataTable();
    t.cols.addAll(cols);
    t.facets = facets;
    t.rows.addAll(rows);
    Collections.sort(t.rows, new Comparator()
    {
      public int compare(Object a, Object b)
      {
        int r = compareValues(((BObject[])a)[i], ((BObject[])b)[i]);
        return ascending ? r : -r;
      }
    });
    return t;
  }

  static int compareValues(BObject a, BObject b)
  {
    if (a instanceof BAbsTime) return Long.compare(((BAbsTime)a).getMillis(), ((BAbsTime)b).getMillis());
    if (a instanceof BNumber) return Double.compare(((BNumber)a).getDouble(), ((BNumber)b).getDouble());
    if (a instanceof BIBoolean) return Boolean.compare(((BIBoolean)a).getBoolean(), ((BIBoolean)b).getBoolean());
    return String.valueOf(a).compareTo(String.valueOf(b));
  }

  static class Col
    implements Column
  {
    Col(String name, String display, Type type, int flags, BFacets facets)
    {
      this.name = name; this.display = display; this.type = type; this.flags = flags; this.facets = facets;
    }
    public String getName() { return name; }
    public String getDisplayName(Context cx) { return display; }
    public Type getType() { return type; }
    public int getFlags() { return flags; }
    public BFacets getFacets() { return facets; }
    final String name, display;
    final Type type;
    final int flags;
    final BFacets facets;
  }

  private final ArrayList cols = new ArrayList();
  private final ArrayList rows = new ArrayList();
  private BObject[] row;
  private int n;
  private BFacets facets = BFacets.NULL;
}
