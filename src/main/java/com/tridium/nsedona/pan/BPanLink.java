/*
 * Holds the measurements for one direction of a link between two PAN nodes as framework
 * properties: signal strength, sent and dropped packet counts, and a flag that tells LinkPair to
 * skip this direction. getDropRate turns the two packet counts into a whole-number percentage.
 */
package com.tridium.nsedona.pan;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPanLink
  extends BComponent
{

  public int getSignalStrength() { return getInt(signalStrength); }
  public void setSignalStrength(int v) { setInt( signalStrength, v, null ); }
  public static final Property signalStrength = newProperty(0, 0, null);
  
  public int getSentPackets() { return getInt(sentPackets); }
  public void setSentPackets(int v) { setInt( sentPackets, v, null ); }
  public static final Property sentPackets = newProperty(0, 0, BFacets.make(BFacets.MIN, 0));
  
  public int getDroppedPackets() { return getInt(droppedPackets); }
  public void setDroppedPackets(int v) { setInt( droppedPackets, v, null ); }
  public static final Property droppedPackets = newProperty(0, 0, BFacets.make(BFacets.MIN, 0));
  
  public boolean getIgnoreLinkData() { return getBoolean(ignoreLinkData); }
  public void setIgnoreLinkData(boolean v) { setBoolean( ignoreLinkData, v, null ); }
  public static final Property ignoreLinkData = newProperty(0, false, null);
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPanLink.class);

  public BPanLink()
  {
    // A link built this way carries no measurements, and its ignore flag is false.
    this(false);
  }
  
  /**
   * Passing true marks the link as having no usable data, so LinkPair reads only the opposite
   * direction.
   */
  public BPanLink(boolean ignoreData)
  {
    setIgnoreLinkData(ignoreData);
  }
  
  /**
   * The ignore flag keeps its default of false, so both directions of a pair built from such links
   * are used.
   */
  public BPanLink(int signalStrength, int sentPackets, int droppedPackets)
  {
    setSignalStrength(signalStrength);
    setSentPackets(sentPackets);
    setDroppedPackets(droppedPackets);
  }
  
  public final int getDropRate()
  {
    int sentCount = getSentPackets();
    // Without the guard, a link with no sent packets would divide by zero. Example: 3 dropped of
    // 40 sent gives 0.075 * 100 = 7.5, and the int cast truncates this to 7.
    return sentCount == 0 ? 0 : (int)(((double)getDroppedPackets() / sentCount) * 100D);
  }
}
