// Stand-in for the host's javax.baja.ui.transfer.SimpleDragRenderer: what is shown while dragging (nothing).
package javax.baja.ui.transfer;

import javax.baja.gx.BImage;

public class SimpleDragRenderer
{
  public SimpleDragRenderer(BImage[] images, String[] texts) {}
}
