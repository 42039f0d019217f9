// Stand-in for the host's javax.baja.ui.BScrollBar: a scroll bar with a value.
package javax.baja.ui;

public class BScrollBar
  extends BWidget
{
  public BScrollBar() {}
  /**
   * The orientation is dropped; this stub keeps only an int value.
   */
  public BScrollBar(javax.baja.ui.enums.BOrientation o) {}
  public int getValue() { return value; }
  public double getPosition() { return value; }
  public void setValue(int v) { value = v; }
  private int value;
}
