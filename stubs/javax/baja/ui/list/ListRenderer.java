// Stand-in for the host's javax.baja.ui.list.ListRenderer: how list items are shown (as text; nothing is painted).
package javax.baja.ui.list;

import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;

public class ListRenderer
{
  /** One item being rendered. */
  public static class Item
  {
    public int index;
    public Object value;
    public BImage icon;
    public double width, height;
    public boolean selected;
  }
  public String getItemText(Item item) { return String.valueOf(item.value); }
  public void paintItem(Graphics g, Item item) {}
  protected void paintItemBackground(Graphics g, Item item) {}
}
