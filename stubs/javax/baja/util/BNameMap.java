// Stand-in for the host's javax.baja.util.BNameMap: an immutable map of slot names to display names.
package javax.baja.util;

import java.util.TreeMap;

import javax.baja.sys.BSimple;

public final class BNameMap
  extends BSimple
{
  public static final BNameMap NULL = new BNameMap(new TreeMap());

  /** The map with one name set to a display name. */
  public static BNameMap make(BNameMap base, String name, String display)
  {
    TreeMap m = new TreeMap(base.map);
    m.put(name, display);
    return new BNameMap(m);
  }

  private BNameMap(TreeMap map) { this.map = map; }

  public String get(String name) { return (String)map.get(name); }

  public String encodeToString() { return map.toString(); }

  private final TreeMap map;
}
