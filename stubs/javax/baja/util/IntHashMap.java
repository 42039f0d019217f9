// Stand-in for the host's javax.baja.util.IntHashMap: a map from int keys.
package javax.baja.util;

import java.util.HashMap;

public class IntHashMap
{
  public IntHashMap() {}
  public IntHashMap(int capacity) {}
  public Object put(int key, Object v) { return map.put(new Integer(key), v); }
  public Object get(int key) { return map.get(new Integer(key)); }
  public Object remove(int key) { return map.remove(new Integer(key)); }
  public boolean containsKey(int key) { return map.containsKey(new Integer(key)); }
  public int size() { return map.size(); }
  public boolean isEmpty() { return map.isEmpty(); }
  public void clear() { map.clear(); }
  public Object[] values() { return map.values().toArray(); }
  /** The values, in an array of the given one's type. */
  public Object[] toArray(Object[] a) { return map.values().toArray(a); }
  /** Over the values as they are at the call. */
  public java.util.Iterator iterator() { return java.util.Arrays.asList(values()).iterator(); }

  private final HashMap map = new HashMap();
}
