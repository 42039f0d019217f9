package com.tridium.nsedona.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;

import javax.baja.naming.BOrd;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.util.BReorderPad;

/** J9: the four Sedona sheets, the component menu agent with its reorder pad, and the spy page. */
public class SedonaSheetsTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File app;
  BNiagaraWbShell shell = new BNiagaraWbShell();

  @Before public void setUp() throws Exception { app = UiTestUtil.copyApp(tmp.getRoot()); BDialog.clear(); }

  BOrd ord(String slot) { return BOrd.make(UiTestUtil.ord(app, slot)); }

  @Test
  public void sheets() throws Exception
  {
    // default view below the app: the property sheet (BSedonaComponent.getAgents), subscribed at depth 0
    BSedonaPropertySheet ps = (BSedonaPropertySheet)shell.open(ord("/f/a"), null);
    assertTrue(ps.toTreeString(), ps.toTreeString().contains("\"set\""));
    assertNotNull(ps.getEditor("set"));

    // slot sheet: the Sedona type's slots, then the child components
    BSedonaSlotSheet ss = (BSedonaSlotSheet)shell.open(ord("/f"), "nsedona:SedonaSlotSheet");
    TableModel m = ((BTable)((BBorderPane)ss.getContent()).getContent()).getModel();
    BSedonaComponent f = (BSedonaComponent)ss.getCurrentValue();
    int n = f.stype().slots.length;
    assertEquals(n + 2, m.getRowCount());
    assertEquals(f.stype().slots[0].name, m.getValueAt(0, 0));
    assertEquals("a", m.getValueAt(n, 0));
    assertEquals("pricomp::SetIntOverride", m.getValueAt(n + 1, 1));

    // wire sheet: children, wires, and the background popup with the Sedona reorder and no composite
    BSedonaWireSheet ws = (BSedonaWireSheet)shell.open(ord("/f"), "nsedona:SedonaWireSheet");
    assertTrue(ws.toTreeString().contains("\"a.out -> b.set\""));
    BMenu bg = ws.getBackgroundPopup();
    assertNull(bg.get("composite"));
    assertTrue(((BActionMenuItem)bg.get("reorder")).getCommand() instanceof BSedonaComponentMenuAgent.ReorderCommand);

    // link sheet: the link into b; "go to" hyperlinks the soxapp ord of column 2
    BSedonaLinkSheet ls = (BSedonaLinkSheet)shell.open(ord("/f/b"), "nsedona:SedonaLinkSheet");
    BTable t = (BTable)ls.getContent();
    assertEquals("slot:/f/a", t.getModel().getValueAt(0, 2));
    t.getSelection().select(0);
    BMenuItem[] items = t.getController().popup().getMenuItems();
    assertEquals(2, items.length);
    ((BActionMenuItem)items[1]).press();
    assertEquals("soxapp:|slot:/f/a", String.valueOf(shell.hyperlinks.get(shell.hyperlinks.size()-1)));
  }

  @Test
  public void menuAgentReorderAndSpy() throws Exception
  {
    BSedonaComponent f = (BSedonaComponent)ord("/f").get();
    f.lease();
    BMenu menu = BSedonaComponentMenuAgent.INSTANCE.makeMenu(shell, f, null);
    assertNull(menu.get("find"));
    assertNull(menu.get("composite"));
    assertNull(menu.get("setDisplayName"));
    assertNotNull(menu.getSubMenu("views").get("SedonaPropertySheet"));
    assertNull(menu.getSubMenu("views").get("spyRemote"));

    BDialog.queue(new BDialog.Answer()
    {
      public int answer(String title, Object content, int buttons) { BReorderPad p = (BReorderPad)content; p.moveUp(p.indexOf("b")); return BDialog.OK; }
    });
    BSedonaComponent a = (BSedonaComponent)f.get("a");
    a.lease();
    f.add(null, f.makeLink(a, a.getSlot("out"), f.getSlot("meta"), null), null);
    ((BActionMenuItem)menu.get("reorder")).getCommand().doInvoke();
    // the pad lists the Sedona children only; the other dynamic properties (the slot meta, the link) keep their places
    assertEquals("meta b a", names(f));
    assertEquals(1, f.getLinks().length);

    StringWriter sw = new StringWriter();
    ((BSedonaComponent)f.get("a")).spy(new SpyWriter(sw));
    assertTrue(sw.toString(), sw.toString().contains("sedona.id: 2") && sw.toString().contains("kit.name: pricomp") && sw.toString().contains("type.qname: pricomp::SetIntOverride"));
  }

  @Test
  public void reorderCancelled() throws Exception
  {
    BSedonaComponent f = (BSedonaComponent)ord("/f").get();
    f.lease();
    BDialog.queue(BDialog.CANCEL);
    BSedonaComponentMenuAgent.makeReorderCommand(shell, f).doInvoke();
    assertEquals("meta a b", names(f));
  }

  static String names(BComponent c)
  {
    Property[] p = c.getDynamicPropertiesArray();
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<p.length; ++i) if (!(c.get(p[i]) instanceof javax.baja.sys.BLink)) sb.append(sb.length() == 0 ? "" : " ").append(p[i].getName());
    return sb.toString();
  }
}
