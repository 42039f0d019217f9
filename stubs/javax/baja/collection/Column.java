// Stand-in for the host's javax.baja.collection.Column: one column of a table.
package javax.baja.collection;

import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

public interface Column
{
  public String getName();

  public String getDisplayName(Context cx);

  public Type getType();

  public int getFlags();

  public BFacets getFacets();
}
