/*
 * Declares a graph of PAN nodes with a root node, directed links between node pairs, a lookup that
 * returns both directions as one LinkPair, and a dump to a stream.
 */
package com.tridium.nsedona.pan;

import java.io.OutputStream;

public interface IPanGraph
{
  public void setPanRoot(BPanNode node);
  
  public BPanNode getPanRoot();
  
  public LinkPair getLinkPair(BPanNode nodeA, BPanNode nodeB);
  
  public void addLink(BPanNode from, BPanNode to, BPanLink link);
  
  public void addPanNode(BPanNode node);
  
  public void dump(OutputStream out);
}
