// Stand-in for the host's com.tridium.ui.ShellManager: starts drag operations; the last one is kept for runs and tests.
package com.tridium.ui;

import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.transfer.SimpleDragRenderer;
import javax.baja.ui.transfer.TransferContext;

public class ShellManager
{
  public void startDragOperation(BWidget source, BMouseEvent event, TransferContext cx, SimpleDragRenderer renderer) { lastDrag = cx; }
  /** Stand-in helper: the transfer of the last drag started. */
  public static TransferContext lastDrag;
}
