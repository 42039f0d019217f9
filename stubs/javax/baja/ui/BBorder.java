// Stand-in for the host's javax.baja.ui.BBorder: a border by its text (e.g. "inset").
package javax.baja.ui;

import javax.baja.sys.BSimple;

public final class BBorder
  extends BSimple
{
  public static final BBorder NULL = new BBorder("none");
  public static final BBorder inset = new BBorder("inset");
  public static final BBorder outset = new BBorder("outset");
  public static final BBorder DEFAULT = NULL;
  public static BBorder make(String s) { return new BBorder(s); }
  private BBorder(String s) { this.s = s; }
  public String encodeToString() { return s; }
  private final String s;
}
