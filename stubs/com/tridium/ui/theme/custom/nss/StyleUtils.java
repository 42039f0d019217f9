// Stand-in for the host's com.tridium.ui.theme.custom.nss.StyleUtils: style classes of widgets (not applied).
package com.tridium.ui.theme.custom.nss;

import javax.baja.ui.BWidget;

public class StyleUtils
{
  /**
   * This stub drops the style class, so the widget gets no styling from it.
   */
  public static void addStyleClass(BWidget w, String styleClass) {}
}
