// Stand-in for the host's javax.baja.space.LoadCallbacks: how a space fills a component's slots and copies values.
package javax.baja.space;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.CopyHints;

public class LoadCallbacks
{
  public boolean isLazyLoad() { return true; }

  public void loadSlots(BComponent c) {}

  public BValue[] newCopy(BValue[] values, CopyHints hints) { return BValue.copyEach(values, hints); }
}
