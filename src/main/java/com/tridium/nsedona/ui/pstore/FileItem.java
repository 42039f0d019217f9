/*
 * Holds a snapshot of one pstore file component: its name, type, reserved offset and size, plus
 * the pixel position the graph assigns. Equality is identity, so the model's indexOf finds only
 * this exact object.
 */
package com.tridium.nsedona.ui.pstore;

import com.tridium.nsedona.sys.BSedonaComponent;

import javax.baja.gx.BImage;
import javax.baja.sys.BIEnum;

public class FileItem
{
  public boolean equals(Object obj) { return this == obj; }

  public FileItem load(BSedonaComponent c)
  {
    this.c = c;
    this.icon = BImage.make(c.getIcon());
    this.type = c.s().type.name;
    this.name = c.getName();
    this.offset = c.getInt(c.getProperty("resvOffset"));
    this.size   = c.getInt(c.getProperty("resvSize"));
    return this;
  }

  public String toString()
  {
    return name+" ("+type+") ["+offset+" - "+(offset+size)+']';
  }

  public int end()
  {
    return offset + size;
  }

  public boolean ok()
  {
    // A status ordinal of 0 counts as ok, and any other value draws the block in the error color.
    return ((BIEnum)c.get("status")).getEnum().getOrdinal() == 0;
  }

  private void init()
  {
    // Integer.MIN_VALUE marks an item the graph has not yet positioned.
    y = Integer.MIN_VALUE;
  }

  public FileItem()
  {
    init();
  }

  //////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////

  public int row;
  public BSedonaComponent c;
  public BImage icon;
  public String type;
  public String name;
  public int offset;
  public int size;

  // positioning in the graph
  int y;
  int h;

}
