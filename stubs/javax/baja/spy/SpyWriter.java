// Stand-in for the host's javax.baja.spy.SpyWriter: writes a spy page as plain text rows.
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Prints plain text lines, where the host's SpyWriter writes HTML; trTitle ignores its span here.
 */
public class SpyWriter
  extends PrintWriter
{
  public SpyWriter(Writer out) { super(out); }

  public SpyWriter w(Object s) { print(s); return this; }

  public void startProps() { println("----"); }
  public void startProps(String title) { println("---- " + title); }
  public void trTitle(String title, int span) { println("== " + title); }
  public void prop(Object name, Object value) { println(name + ": " + value); }
  public void prop(Object name, int value) { prop(name, new Integer(value)); }
  public void prop(Object name, long value) { prop(name, new Long(value)); }
  public void prop(Object name, boolean value) { prop(name, Boolean.valueOf(value)); }
  public void endProps() { println(); }
  public void startTable(boolean border) { println("----"); }
  public SpyWriter th(Object s) { print(s + "\t"); return this; }
  public void tr(Object a, Object b, Object c, Object d, Object e, Object f) { println(a + "\t" + b + "\t" + c + "\t" + d + "\t" + e + "\t" + f); }
  public void endTable() { println(); }
}
