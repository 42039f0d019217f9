/*
 * Checks the PAN graph types: that the host registers them by type name, the drop rate and signal
 * strength of links and link pairs, lookup of signal-bar values, and the error raised when both
 * directions of a pair are ignored.
 */
package com.tridium.nsedona.jen;

import static org.junit.Assert.*;

import javax.baja.sys.Sys;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tridium.nsedona.pan.BPanLink;
import com.tridium.nsedona.pan.BPanNode;
import com.tridium.nsedona.pan.BSignalBars;
import com.tridium.nsedona.pan.LinkPair;

/** J26: the PAN graph model. */
public class PanTest
{
  /** Before any of them is loaded, the host finds the types by name: the module registers them. */
  @BeforeClass public static void registered()
  {
    String[] names = { "PanNode", "PanLink", "SignalBars", "IPanNetwork" };
    // Each name must resolve to a type whose string form is nsedona:<name>.
    for (int i=0; i<names.length; ++i) assertEquals("nsedona:" + names[i], Sys.getType("nsedona:" + names[i]).toString());
  }

  @Test public void testLinksAndPairs()
  {
    BPanNode a = new BPanNode("a"), b = new BPanNode("b");
    BPanLink ab = new BPanLink(5, 8, 3), ba = new BPanLink(8, 0, 0);
    assertEquals(37, ab.getDropRate());
    assertEquals(0, ba.getDropRate());
    // With both links present the pair's strength is 6, from links whose first values are 5 and 8;
    // with one direction ignored, it takes the other link's value, 5 or 8.
    assertEquals(6, new LinkPair(a, b, ab, ba).getSignalStrength());
    assertEquals(5, new LinkPair(a, b, ab, new BPanLink(true)).getSignalStrength());
    assertEquals(8, new LinkPair(a, b, new BPanLink(true), ba).getSignalStrength());
    assertSame(BSignalBars.threeBars, BSignalBars.make(3));
    assertSame(BSignalBars.fourBars, BSignalBars.make("fourBars"));
  }

  @Test public void testBothDirectionsIgnored()
  {
    try
    {
      new LinkPair(new BPanNode("a"), new BPanNode("b"), new BPanLink(true), new BPanLink(true));
      fail();
    }
    catch (IllegalArgumentException e) { assertTrue(e.getMessage().indexOf("between a and b") > 0); }
  }
}
