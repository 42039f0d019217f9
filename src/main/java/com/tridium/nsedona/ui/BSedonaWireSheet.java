/*
 * Sedona wire sheet that changes only the background popup menu. It adds a reorder command built
 * by BSedonaComponentMenuAgent for the component on display and removes the composite item.
 */
package com.tridium.nsedona.ui;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BMenu;
import javax.baja.ui.Command;
import javax.baja.wiresheet.BWireSheet;

/**
 * Wire sheet for Sedona components with a reorder command in the background popup.
 */
public class BSedonaWireSheet
  extends BWireSheet
{

  public static final Type TYPE = Sys.loadType(BSedonaWireSheet.class);

  public Type getType() { return TYPE; }

/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

  /////////////////////////////////////////////////////////////////
  // Override
  /////////////////////////////////////////////////////////////////

  public BMenu makeBackgroundPopup(BMenu existing)
  {
    BComponent c = getCurrentValue().asComponent(); 
    Command cmd = BSedonaComponentMenuAgent.makeReorderCommand(this, c);

    existing.set("reorder", new BActionMenuItem(cmd));
    existing.remove("composite");
    // Removing the composite item can leave two separators side by side, so they are collapsed
    // after the removal.
    existing.removeConsecutiveSeparators();
    return existing;
  }

}
