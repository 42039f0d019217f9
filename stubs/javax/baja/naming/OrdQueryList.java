// Stand-in for the host's javax.baja.naming.OrdQueryList: the queries of an ord while it is normalized.
package javax.baja.naming;

import java.util.ArrayList;

public class OrdQueryList
{
  public OrdQueryList(OrdQuery[] q) { list.addAll(java.util.Arrays.asList(q)); }

  public int size() { return list.size(); }
  public OrdQuery get(int i) { return (OrdQuery)list.get(i); }
  public void set(int i, OrdQuery q) { list.set(i, q); }
  public void remove(int i) { list.remove(i); }
  public OrdQuery[] toArray() { return (OrdQuery[])list.toArray(new OrdQuery[list.size()]); }

  /** Drops every query before the host query at that index. */
  public void shiftToHost(int index) { for (int i=0; i<index; ++i) list.remove(0); }

  private final ArrayList list = new ArrayList();
}
