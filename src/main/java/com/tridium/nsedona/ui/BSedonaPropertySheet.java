/*
 * Property sheet view for Sedona components that subscribes to no child components automatically
 * and unsubscribes when a node is collapsed.
 */
package com.tridium.nsedona.ui;

import com.tridium.workbench.propsheet.BPropertySheet;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * SedonaPropertySheet
 */
public class BSedonaPropertySheet extends BPropertySheet {

  // no automatic subscription of child components
  protected int getSubscribeDepth() { return 0; }

  /**
   * Unsubscribing on collapse means only expanded nodes keep subscriptions.
   */
  protected boolean getUnsubscribeOnCollapse() { return true; }

  //////////////////////////////////////////////////////////////////
// Type
  //////////////////////////////////////////////////////////////////

  /**
   * Type for SedonaPropertySheet.
   */
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSedonaPropertySheet.class);

}
