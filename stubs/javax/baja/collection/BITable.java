// Stand-in for the host's javax.baja.collection.BITable: a table of rows with typed columns.
package javax.baja.collection;

import javax.baja.sys.BFacets;
import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;

public interface BITable
  extends BInterface
{
  public ColumnList getColumns();

  public BFacets getTableFacets();

  /** The number of rows. */
  public int size();

  /** The value in that row (0-based) and column. */
  public BObject get(int row, Column col);
}
