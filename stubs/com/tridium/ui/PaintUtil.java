// Stand-in for the host's com.tridium.ui.PaintUtil: painting helpers (nothing is drawn).
package com.tridium.ui;

import javax.baja.gx.Graphics;

public class PaintUtil
{
  /**
   * This stub fills the area solid, with no hatch pattern, though the name promises a hatched
   * fill.
   */
  public static void fillHatched(Graphics g, double x, double y, double w, double h) { g.fillRect(x, y, w, h); }
}
