// Stand-in for the host's com.tridium.ui.theme.Theme: the look of widgets (fonts and brushes), one plain look.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;

public class Theme
{
  public static Theme widget() { return INSTANCE; }
  public static Theme label() { return INSTANCE; }
  public static Theme table() { return INSTANCE; }
  public static Theme scrollPane() { return INSTANCE; }
  public BFont getTextFont() { return BFont.DEFAULT; }
  public BFont getBoldText() { return BFont.make(BFont.DEFAULT, BFont.BOLD); }
  public BFont getCellFont() { return BFont.DEFAULT; }
  public BBrush getControlShadow() { return BBrush.make("#808080"); }
  public BBrush getControlBackground() { return BBrush.make("#d4d0c8"); }
  public BBrush getSelectionForeground() { return BBrush.make("#ffffff"); }
  public BBrush getSelectionBackground() { return BBrush.make("#316ac5"); }
  private static final Theme INSTANCE = new Theme();
}
