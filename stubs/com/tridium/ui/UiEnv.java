// Stand-in for the host's com.tridium.ui.UiEnv: the user-interface environment (pop-ups and bubble help); it records which pop-ups are open.
package com.tridium.ui;

import java.util.ArrayList;

import javax.baja.ui.BWidget;

public class UiEnv
{
  public static UiEnv get() { return INSTANCE; }
  public void openPopup(BWidget popup, BWidget owner, double x, double y, double w, double h) { open.add(popup); }
  public void closePopup(BWidget popup) { open.remove(popup); }
  public boolean isPopupOpen(BWidget popup) { return open.contains(popup); }
  /**
   * This stub shows no bubble help; the host's version pops up the text near the owner.
   */
  public void openBubbleHelp(BWidget owner, double x, double y, String text) {}
  public void closeBubbleHelp() {}
  private static final UiEnv INSTANCE = new UiEnv();
  private final ArrayList open = new ArrayList();
}
