// Stand-in for the host's com.tridium.ui.theme.custom.nss.StyleUtils: style classes of widgets (kept, not applied).
package com.tridium.ui.theme.custom.nss;

import java.util.WeakHashMap;

import javax.baja.ui.BWidget;

public class StyleUtils
{
  public static void addStyleClass(BWidget w, String styleClass) { classes.put(w, styleClass); }
  private static final WeakHashMap classes = new WeakHashMap();
}
