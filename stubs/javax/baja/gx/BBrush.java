// Stand-in for the host's javax.baja.gx.BBrush: a paint given by its text (e.g. a colour "#rgb").
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BBrush
  extends BSimple
{
  public static final BBrush DEFAULT = new BBrush("");
  public static BBrush make(String s) { return new BBrush(s); }
  public static BBrush make(BColor c) { return new BBrush(c.toString()); }
  private BBrush(String s) { this.s = s; }
  public String toString() { return s; }
  private final String s;
}
