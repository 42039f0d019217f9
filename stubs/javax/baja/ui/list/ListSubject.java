// Stand-in for the host's javax.baja.ui.list.ListSubject: the items a list pop-up acts on.
package javax.baja.ui.list;

public class ListSubject
{
  public ListSubject(Object[] items) { this.items = items; }
  public boolean isEmpty() { return items.length == 0; }
  public Object[] list() { return items; }
  private final Object[] items;
}
