// Stand-in for the host's javax.baja.collection.ColumnList: the columns of a table, by index or name.
package javax.baja.collection;

public interface ColumnList
{
  public int size();

  public Column get(int index);

  /** The column of that name, or null. */
  public Column get(String name);
}
