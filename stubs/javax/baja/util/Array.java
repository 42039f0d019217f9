// Stand-in for the host's javax.baja.util.Array: a growable list that trims to an array of its element class.
package javax.baja.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class Array
  extends ArrayList
{
  public Array() { this(Object.class); }

  public Array(Class of) { this.of = of; }

  public Array(Object[] items) { this(items.getClass().getComponentType()); addAll(items); }

  public boolean addAll(Object[] items) { return addAll(Arrays.asList(items)); }

  /** The items as an array whose component type is the element class. */
  public Object trim() { return toArray((Object[])java.lang.reflect.Array.newInstance(of, size())); }

  public Collection list() { return new ArrayList(this); }

  public Array copy(int from) { return copy(from, size()); }

  public Array copy(int from, int to)
  {
    Array r = new Array(of);
    r.addAll(subList(from, to));
    return r;
  }

  public Object first() { return isEmpty() ? null : get(0); }

  public Object last() { return isEmpty() ? null : get(size()-1); }

  private final Class of;
}
