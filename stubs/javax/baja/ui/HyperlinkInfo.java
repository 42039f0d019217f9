// Stand-in for the host's javax.baja.ui.HyperlinkInfo: an ord to go to and the event that asked for it.
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.ui.event.BInputEvent;

public class HyperlinkInfo
{
  public HyperlinkInfo(BOrd ord) { this(ord, null); }
  public HyperlinkInfo(BOrd ord, BInputEvent event) { this.ord = ord; this.event = event; }
  public BOrd getOrd() { return ord; }
  public final BOrd ord;
  public final BInputEvent event;
}
