// Stand-in for the host's javax.baja.wiresheet.BWireSheet: a view of a component's children as glyphs and the links between them, with a background pop-up menu.
package javax.baja.wiresheet;

import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSeparator;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.view.BWbComponentView;

import com.tridium.workbench.nav.BComponentMenuAgent;

public class BWireSheet
  extends BWbComponentView
{
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    super.doLoadValue(value, cx);
    BComponent c = (BComponent)value;
    BGridPane glyphs = new BGridPane(1);
    BGridPane wires = new BGridPane(1);
    BComponent[] kids = c.getChildComponents();
    for (int i=0; i<kids.length; ++i)
    {
      glyphs.add(null, new BLabel(kids[i].getName() + " (" + kids[i].getTypeDisplayName(cx) + ")"));
      BLink[] links = kids[i].getLinks();
      for (int j=0; j<links.length; ++j)
      {
        BComponent src = links[j].getSourceComponent();
        wires.add(null, new BLabel((src == null ? String.valueOf(links[j].getSourceOrd()) : src.getName()) + "." + links[j].getSourceSlotName() + " -> " + kids[i].getName() + "." + links[j].getTargetSlotName()));
      }
    }
    BEdgePane p = new BEdgePane();
    p.setCenter(glyphs);
    p.setBottom(wires);
    setContent(p);
    BMenu menu = new BMenu();
    menu.add("reorder", BComponentMenuAgent.INSTANCE.makeMenu(this, c, cx).get("reorder"));
    menu.add("composite", new BMenuItem("Composite"));
    menu.add(null, new BSeparator());
    menu.add("selectAll", new BMenuItem("Select All"));
    backgroundPopup = makeBackgroundPopup(menu);
  }

  /** The pop-up menu of the sheet's background, given the default one. */
  public BMenu makeBackgroundPopup(BMenu menu) { return menu; }

  /** Stand-in helper: the background pop-up made at load. */
  public BMenu getBackgroundPopup() { return backgroundPopup; }

  public String describe()
  {
    if (backgroundPopup == null) return super.describe();
    StringBuffer sb = new StringBuffer("background popup:");
    BMenuItem[] items = backgroundPopup.getMenuItems();
    for (int i=0; i<items.length; ++i) sb.append(' ').append(items[i].getName());
    return sb.toString();
  }

  private BMenu backgroundPopup;
}
