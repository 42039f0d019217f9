// Stand-in for the host's javax.baja.util.Array: a growable list that trims to an array of its element class.
package javax.baja.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/** Not a java.util.List: sort(Comparator) returns the Array, which List's void sort would forbid. */
public class Array
  extends AbstractCollection
{
  public Array() { this(Object.class); }

  public Array(Class of) { this.of = of; }

  public Array(Object[] items) { this(items.getClass().getComponentType()); addAll(items); }

  /** An array given as an Object, e.g. another Array's trim(). */
  public Array(Object array) { this((Object[])array); }

  public Array(Class of, Collection items) { this(of); addAll(items); }

  public boolean add(Object o) { return items.add(o); }

  public boolean addAll(Object[] items) { return addAll(Arrays.asList(items)); }

  /** An array given as an Object, e.g. another Array's trim(). */
  public boolean addAll(Object array) { return addAll((Object[])array); }

  public Object get(int i) { return items.get(i); }

  public Object remove(int i) { return items.remove(i); }

  public int size() { return items.size(); }

  public Iterator iterator() { return items.iterator(); }

  public void push(Object o) { items.add(o); }

  public Object pop() { return items.remove(items.size()-1); }

  /** The items as an array whose component type is the element class. */
  public Object trim() { return items.toArray((Object[])java.lang.reflect.Array.newInstance(of, size())); }

  public Collection list() { return new ArrayList(items); }

  public Array copy(int from) { return copy(from, size()); }

  public Array copy(int from, int to)
  {
    Array r = new Array(of);
    r.addAll(items.subList(from, to));
    return r;
  }

  public Object first() { return isEmpty() ? null : get(0); }

  public Object last() { return isEmpty() ? null : get(size()-1); }

  /** Sorts in place in natural order. */
  public Array sort() { Collections.sort(items); return this; }

  public Array sort(Comparator c) { Collections.sort(items, c); return this; }

  /** A new Array of the items the filter accepts. */
  public Array filter(IFilter f)
  {
    Array r = new Array(of);
    for (int i=0; i<size(); ++i) if (f.accept(get(i))) r.add(get(i));
    return r;
  }

  private final ArrayList items = new ArrayList();
  private final Class of;
}
