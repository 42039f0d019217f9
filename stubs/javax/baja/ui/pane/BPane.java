// Stand-in for the host's javax.baja.ui.pane.BPane: a widget that lays out child widgets (held as named slots).
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;

public abstract class BPane
  extends BWidget
{
  /** Puts a widget under a name, replacing what was there. */
  protected void put(String name, BWidget w)
  {
    if (getProperty(name) != null) remove(name);
    if (w != null) add(name, w);
  }
  protected BWidget take(String name) { return (BWidget)get(name); }
}
