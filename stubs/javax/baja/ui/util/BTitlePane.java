// Stand-in for the host's javax.baja.ui.util.BTitlePane: a widget under a title.
package javax.baja.ui.util;

import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BPane;

public class BTitlePane
  extends BPane
{
  public static BTitlePane makePane(String title, BWidget content) { return makePane(title, content, null); }
  public static BTitlePane makePane(String title, BWidget content, String description) { BTitlePane p = new BTitlePane(); p.title = title; p.put("content", content); return p; }
  public String getTitle() { return title; }
  public String describe() { return "\"" + title + "\""; }
  private String title;
}
