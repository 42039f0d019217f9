// Stand-in for the device framework's sedona.Facets: named values on types and slots, in a plain text form.
package sedona;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Facets hold name/value pairs. The text form, used in kit manifests
 * and by toString, is a comma list: "key" (true), "key=false",
 * "key=12" (int), "key=12L" (long), "key=1.5" (float), "key=1.5D"
 * (double) or "key=\"text\"" (Str, \" and \\ escaped).
 */
public final class Facets
{
  public static final Facets empty = new Facets(new LinkedHashMap());

  private Facets(LinkedHashMap map) { this.map = map; }

  public String[] keys() { return (String[])map.keySet().toArray(new String[map.size()]); }

  public Value get(String key) { return (Value)map.get(key); }

  /** False if absent; throws ClassCastException if the value is not a Bool. */
  public boolean getb(String key) { return getb(key, false); }

  public boolean getb(String key, boolean def)
  {
    Value v = get(key);
    if (v == null) return def;
    return ((Bool)v).val;
  }

  /** The Str value or null. */
  public String gets(String key)
  {
    Value v = get(key);
    return v instanceof Str ? ((Str)v).val : null;
  }

  public int geti(String key, int def)
  {
    Value v = get(key);
    return v instanceof Int ? ((Int)v).val : def;
  }

  public boolean equals(Object o)
  {
    return o instanceof Facets && ((Facets)o).map.equals(map);
  }

  public int hashCode() { return map.hashCode(); }

  public String toString()
  {
    StringBuffer s = new StringBuffer();
    String[] keys = keys();
    for (int i=0; i<keys.length; ++i)
    {
      if (i > 0) s.append(", ");
      Value v = get(keys[i]);
      s.append(keys[i]);
      if (v == Bool.TRUE) continue;
      s.append('=');
      switch (v.typeId())
      {
        case Constants.strId:
          s.append('"').append(v.encodeString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
          break;
        case Constants.longId:   s.append(v).append('L'); break;
        case Constants.doubleId: s.append(v).append('D'); break;
        default: s.append(v);
      }
    }
    return s.toString();
  }

  /** Parse the text form; null or "" gives empty. */
  public static Facets parse(String s)
  {
    if (s == null || s.trim().length() == 0) return empty;
    LinkedHashMap map = new LinkedHashMap();
    ArrayList items = new ArrayList();
    StringBuffer cur = new StringBuffer();
    boolean quoted = false;
    for (int i=0; i<s.length(); ++i)
    {
      char c = s.charAt(i);
      if (quoted && c == '\\') { cur.append(c).append(s.charAt(++i)); continue; }
      if (c == '"') quoted = !quoted;
      if (c == ',' && !quoted) { items.add(cur.toString()); cur.setLength(0); }
      else cur.append(c);
    }
    items.add(cur.toString());
    for (int i=0; i<items.size(); ++i)
    {
      String item = ((String)items.get(i)).trim();
      int eq = item.indexOf('=');
      if (eq < 0) { map.put(item, Bool.TRUE); continue; }
      map.put(item.substring(0, eq).trim(), parseValue(item.substring(eq+1).trim()));
    }
    return new Facets(map);
  }

  private static Value parseValue(String v)
  {
    if (v.startsWith("\""))
      return Str.make(v.substring(1, v.length()-1).replace("\\\"", "\"").replace("\\\\", "\\"));
    if (v.equals("true") || v.equals("false") || v.equals("null")) return Value.decodeString(Constants.boolId, v);
    if (v.endsWith("L")) return Long.make(java.lang.Long.parseLong(v.substring(0, v.length()-1)));
    if (v.endsWith("D")) return Double.make(java.lang.Double.parseDouble(v.substring(0, v.length()-1)));
    if (v.startsWith("0x") || v.startsWith("-0x")) return Int.make(Integer.decode(v).intValue());
    if (v.indexOf('.') >= 0 || v.indexOf('e') >= 0 || v.indexOf("Inf") >= 0 || v.equals("NaN"))
      return Float.make(java.lang.Float.parseFloat(v));
    return Int.make(Integer.decode(v).intValue());
  }

  private final LinkedHashMap map;
}
