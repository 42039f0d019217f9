// Stand-in for the host's javax.baja.ui.transfer.SimpleDragRenderer: the images and texts shown while dragging.
package javax.baja.ui.transfer;

import javax.baja.gx.BImage;

public class SimpleDragRenderer
{
  public SimpleDragRenderer(BImage[] images, String[] texts) { this.images = images; this.texts = texts; }
  private final BImage[] images;
  private final String[] texts;
}
