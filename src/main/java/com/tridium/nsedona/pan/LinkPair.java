/*
 * Combines the two directed links between nodes a and b, and reports one signal strength for the
 * pair from whichever directions carry data.
 */
package com.tridium.nsedona.pan;

public class LinkPair 
{

  public final BPanNode a;
  public final BPanNode b;
  public final BPanLink aTob;
  public final BPanLink bToa;
  public int getSignalStrength()
  {
    // Example: with strengths 60 and 45 and neither link ignored, integer division gives (60+45)/2
    // = 52. If aTob is ignored, bToa's value is used alone.
    return aTob.getIgnoreLinkData() ? bToa.getSignalStrength() : (bToa.getIgnoreLinkData() ? aTob.getSignalStrength() : (aTob.getSignalStrength() + bToa.getSignalStrength()) / 2);  
  }
  
  
  public LinkPair(BPanNode a, BPanNode b, BPanLink  aTob, BPanLink bToa)
  {
    // A pair in which both directions are ignored has no strength to report, so it is rejected
    // here.
    if (aTob.getIgnoreLinkData() && bToa.getIgnoreLinkData())
    {
      throw new IllegalArgumentException("both from/to links between " + a.getPrimaryId() + " and " + b.getPrimaryId() + " contain no link data.");
    }
    this.a = a;
    this.b = b;
    this.aTob = aTob;
    this.bToa = bToa;
  }
  
}
