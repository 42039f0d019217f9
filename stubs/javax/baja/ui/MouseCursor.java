// Stand-in for the host's javax.baja.ui.MouseCursor: a named mouse pointer shape.
package javax.baja.ui;

public final class MouseCursor
{
  public static final MouseCursor normal = new MouseCursor("normal");
  public static final MouseCursor hand = new MouseCursor("hand");
  public static final MouseCursor wait = new MouseCursor("wait");
  private MouseCursor(String name) { this.name = name; }
  public String toString() { return name; }
  private final String name;
}
