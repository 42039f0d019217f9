/*
 * Draws the store's reserved file regions as stacked blocks scaled to the parent's height, and
 * turns mouse presses into selections through the manager. computePreferredSize picks a
 * bytes-per-pixel scale and caches each FileItem's y and h, plus yEnd, the row where the store
 * ends. paint and toItem read only those cached positions, and selection state comes from the
 * shared FileItemModel.
 */
package com.tridium.nsedona.ui.pstore;

import com.tridium.ui.PaintUtil;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;

public class BPstoreGraph
  extends BWidget
{

  public BPstoreGraph()
  {
    init();
  }

  public BPstoreGraph(BPstoreManager manager, FileItemModel model)
  {
    init();
    this.manager = manager;
    this.model = model;
  }

  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
//Component
////////////////////////////////////////////////////////////////

  public void computePreferredSize()
  {
    int h = model.fileSize();
    int panh = (int)getParentWidget().getHeight();
    // With no store size or no parent height, a fixed 200x200 is used and item positions are left
    // unchanged.
    if (h<=0 || panh<=0) { setPreferredSize(200, 200); return; }

    // Scale is bytes per pixel, rounded up and capped at 64. A 10000-byte store in a 400-pixel
    // parent gives 26 and a 384-pixel chart, while 1000000 bytes gives 2501, capped to 64, for a
    // 15625-pixel chart that scrolls.
    int scale = h / panh + 1;
    if (scale > 64) scale = 64;
    yEnd = h / scale;

    for (int i=0; i<model.size(); ++i)
    {
      FileItem c = model.get(i);
      c.y = c.offset / scale;
      c.h = c.size / scale;
    }

    setPreferredSize(200, h / scale);
  }

////////////////////////////////////////////////////////////////
//Paint
////////////////////////////////////////////////////////////////

  public void paint(Graphics g)
  {
    int w = (int)getWidth();
    int h = (int)getHeight();

    g.setBrush(BColor.white); g.fillRect(0,   0,    w, h-1);
    g.setBrush(BColor.black); g.strokeRect(0, 0,    w, h-1);

    g.setFont(font);
    g.setBrush(BColor.gray);
    String sizeStr = FileItemModel.sizeStr(model.fileSize());
    double x = (w - font.width(sizeStr)) / 2;
    g.drawString(sizeStr, x, yEnd-4);

    g.setBrush(BColor.lightGray);
    g.fillRect(0, yEnd, w, h-yEnd);

    g.setBrush(BColor.gray);
    PaintUtil.fillHatched(g, 0, yEnd, w, h-yEnd);

    g.setBrush(BColor.black);
    g.strokeRect(0, yEnd, w, h-yEnd);

    int prevBottom = -999;
    for (int i=0; i<model.size(); ++i)
    {
      FileItem c = model.get(i);
      int y = c.y;
      // Integer.MIN_VALUE marks an item not yet positioned by computePreferredSize, so a relayout
      // is requested and drawing stops for this pass.
      if (y == Integer.MIN_VALUE) { relayout(); break; }
      boolean isSel = model.isSelected(c);
      int h2 = c.h;

      // stack tiny blocks together to make them visible
      if (y == prevBottom+1)
      {
        // A block at 10 with height 5 ends at 15, so a next block at 16 is drawn from 15, one
        // pixel taller, sharing the border.
        y--;
        h2++;
      }

      g.setBrush(isSel ? bgSel : (c.ok() ? bg : bgErr));
      g.fillRect(0, y, w, h2);
      g.setBrush(BColor.black);
      g.strokeRect(0, y, w, h2);

      g.setBrush(isSel ? fgSel : fg);
      // Thin blocks show only fill and border, because the icon needs 16 pixels and the label 10.
      if (h2 >= 16) g.drawImage(c.icon, 5, y+1);
      if (h2 >= 10) g.drawString(c.toString(), 24, y+12);

      prevBottom = y+h2;
    }
  }

////////////////////////////////////////////////////////////////
//Mouse
////////////////////////////////////////////////////////////////

  public void mousePressed(BMouseEvent e)
  {
    FileItem c = toItem(e);
    if (c != null)
      manager.select(c);
  }

  public FileItem toItem(BMouseEvent e)
  {
    return toItem((int)e.getX(), (int)e.getY());
  }

  /**
   * Only y is tested, and the range is inclusive at both ends, so a pixel on a shared edge hits
   * the earlier item in model order.
   */
  public FileItem toItem(int x, int y)
  {
    for (int i=0; i<model.size(); ++i)
    {
      FileItem c = model.get(i);
      if (c.y <= y && y <= c.y+c.h)
        return c;
    }
    return null;
  }

  private void init()
  {
    font = BFont.make(Theme.widget().getTextFont().getName(), 10, 0);
    fg   = BColor.black.toBrush();
    bg   = BColor.lightGray.toBrush();
    bgErr = BColor.yellow.toBrush();

    fgSel = Theme.widget().getSelectionForeground();
    bgSel = Theme.widget().getSelectionBackground();
  }

////////////////////////////////////////////////////////////////
//Fields
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BPstoreGraph.class);

  BPstoreManager manager;
  FileItemModel model;

  BFont font;
  BBrush fg;
  BBrush bg;
  BBrush bgErr;
  BBrush fgSel;
  BBrush bgSel;
  int yEnd;

}
