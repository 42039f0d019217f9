/*
 * Holds the pstore file children of one service component as FileItems and presents them as a
 * five-column sortable table. load rebuilds the list from the service and reads the store size.
 * updateRows keeps each item's row equal to its list index after loading or sorting. The manager
 * sets the selection field to the table's own selection, and selected, selectedComponents and
 * isSelected read it, so it must be assigned before they are called.
 */
package com.tridium.nsedona.ui.pstore;

import com.tridium.nsedona.sys.BSedonaComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.baja.gx.BImage;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;

import sedona.Type;

public class FileItemModel
  extends TableModel
{

  public int fileSize() { return fileSize; }

  public int size() { return items.size(); }

  public FileItem get(int i) { return (FileItem)items.get(i); }

  public int toRow(FileItem c) { return items.indexOf(c); }

  public FileItem[] selected()
  {
    // Selected rows map straight to list indexes, which holds because sorting reorders the list
    // itself.
    int[] rows = selection.getRows();
    FileItem[] selected = new FileItem[rows.length];
    for (int i=0; i<rows.length; ++i)
      selected[i] = get(rows[i]);
    return selected;
  }

  public BSedonaComponent[] selectedComponents()
  {
    int[] rows = selection.getRows();
    BSedonaComponent[] selected = new BSedonaComponent[rows.length];
    for (int i=0; i<rows.length; ++i)
      selected[i] = get(rows[i]).c;
    return selected;
  }

////////////////////////////////////////////////////////////////
//TableModel
////////////////////////////////////////////////////////////////

  public int getRowCount() { return items.size(); }

  public int getColumnCount() { return 5; }

  public boolean isColumnSortable(int col) { return true; }


  public BImage getRowIcon(int row)
  {
    if (row < 0 || row >= items.size()) return null;
    return get(row).icon;
  }

  public void sortByColumn(final int col, final boolean ascending)
  {
    Collections.sort(items, new Comparator() {
      public final int compare(Object o1, Object o2) {
        Comparable x = getValue((FileItem)o1, col);
        Comparable y = getValue((FileItem)o2, col);
        // Compares the same values the table shows, so the status column sorts by its text while
        // offset and size sort numerically.
        return ascending ? x.compareTo(y) : y.compareTo(x);
      }
    });
    // Sorting moves items, so rows are renumbered; otherwise isSelected would test the wrong row.
    updateRows();
  }

  public String getColumnName(int col)
  {
    switch (col)
    {
      case 0:  return "Name";
      case 1:  return "Type";
      case 2:  return "Status";
      case 3:  return "Offset";
      case 4:  return "Size";
      default: return "???";
    }
  }

  public Object getValueAt(int row, int col)
  {
    if (row < 0 || row >= items.size()) return "???";
    FileItem c = get(row);
    return getValue(c, col);
  }

  public Comparable getValue(FileItem c, int col)
  {
    switch (col)
    {
      case 0:  return c.c.getName();
      case 1:  return c.c.s().type.qname;
      case 2:  return status(c.c);
      case 3:  return new Integer(c.offset);
      case 4:  return new Integer(c.size);
      default: return "???";
    }
  }

  public boolean isSelected(FileItem c)
  {
    // Uses the row cached by updateRows instead of searching the list.
    return selection.isSelected(c.row);
  }

////////////////////////////////////////////////////////////////
//Load
////////////////////////////////////////////////////////////////

  public FileItemModel reload()
  {
    return load(service);
  }

  /**
   * Each call discards the old items and creates new ones, so FileItems held from before no longer
   * match toRow. Children that are not pstore::PstoreFile or a subtype are left out.
   */
  public synchronized FileItemModel load(BSedonaComponent service)
  {
    Type pstoreFile = service.s().type.schema.type("pstore::PstoreFile");
    this.service = service;
    this.fileSize = service.getInt(service.getProperty("size"));
    items.clear();
    BSedonaComponent[] kids = (BSedonaComponent[])service.getChildren(BSedonaComponent.class);
    for (int i=0; i<kids.length; ++i)
    {
      BSedonaComponent c = kids[i];
      if (c.s().type.is(pstoreFile))
        items.add(new FileItem().load(c));
    }
    updateRows();
    return this;
  }

  private void updateRows()
  {
    for (int i=0; i<size(); ++i)
      get(i).row = i;
  }

  public static String status(BSedonaComponent c)
  {
    // Falls back to ??? when the status cannot be formatted.
    try { return c.propertyValueToString(c.getProperty("status"), null); }
    catch(Exception e) { return "???"; }
  }

  public static String sizeStr(int size)
  {
    // Gives a plain decimal byte count with no unit.
    return String.valueOf(size);
  }

////////////////////////////////////////////////////////////////
//Lifecycle
////////////////////////////////////////////////////////////////

  private void init()
  {
    items = new ArrayList();
  }

  public FileItemModel()
  {
    init();
  }

////////////////////////////////////////////////////////////////
//Attributes
////////////////////////////////////////////////////////////////

  private BSedonaComponent service;
  private int fileSize;
  private ArrayList items;
  TableSelection selection;

}
