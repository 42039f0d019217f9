/*
 * Opens views through a BNiagaraWbShell on a copy of the app holding folder f with children a and
 * b, linked from a.out to b.set. The tests then read the views' tables, trees and popups. One test
 * starts a device on the same file and a SOX session to it, to check link navigation inside a live
 * app. BDialog answers are queued before the command that asks, and the tests read the shell's
 * hyperlinks at the last index.
 */
package com.tridium.nsedona.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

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

import com.tridium.nsedona.sox.BSoxSession;
import com.tridium.nsedona.sox.SoxTestSupport;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.util.BReorderPad;

import device.Device;

/** J9: the four Sedona sheets, the component menu agent with its reorder pad, and the spy page. */
public class SedonaSheetsTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File app;
  BNiagaraWbShell shell = new BNiagaraWbShell();

  @Before public void setUp() throws Exception { app = UiTestUtil.copyApp(tmp.getRoot()); BDialog.clear(); }

  /**
   * Resolves a slot path, such as "/f/a", inside the copied file.
   */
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
    // The table lists the type's n slots first, then the two children. So row n is a, and row n+1
    // is b, whose type column holds pricomp::SetIntOverride.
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
    // Column 2 of the link row holds the source slot path.
    assertEquals("slot:/f/a", t.getModel().getValueAt(0, 2));
    BMenuItem[] items = t.getController().popup().getMenuItems();
    // There are two popup items; the second is "go to", pressed without and then with a selection.
    assertEquals(2, items.length);
    ((BActionMenuItem)items[1]).press();   // no row selected: nothing happens
    assertTrue(BDialog.shown.toString(), BDialog.shown.isEmpty() && shell.hyperlinks.isEmpty());
    t.getSelection().select(0);
    ((BActionMenuItem)items[1]).press();
    // With row 0 selected, the hyperlink is the source path under soxapp:.
    assertEquals("soxapp:|slot:/f/a", String.valueOf(shell.hyperlinks.get(shell.hyperlinks.size()-1)));
  }

  /** On a live app (behind the sox licence, as SoxTestSupport builds the session), "go to" opens the linked component of the view's session. */
  @Test
  public void goToOnLiveApp() throws Exception
  {
    // Adds a user service with an admin user before </app> so the device takes the admin/pw login
    // below; the cred value is used as it stands.
    String users = "<comp name='users' id='4' type='sys::UserService'><comp name='admin' id='5' type='sys::User'>"
      + "<prop name='cred' val='0x[1f27d8a43838ceabe35b08640184622f0be49695]'/><prop name='perm' val='-1'/></comp></comp>";
    Files.write(app.toPath(), new String(Files.readAllBytes(app.toPath()), "UTF-8").replace("</app>", users + "</app>").getBytes("UTF-8"));
    // Port 0, as in SoxTestSupport.startDevice, which gives a free port that is read back through
    // port().
    Device device = new Device(app, 0);
    device.start();
    BSoxSession session = SoxTestSupport.connect(device.port(), "admin", "pw");
    try
    {
      BOrd b = BOrd.make("ip:127.0.0.1|sox:" + device.port() + "|soxapp:|slot:/f/b");
      final BComponent live = (BComponent)b.get();
      live.lease();
      // Links arrive from the device after the lease, so the test polls for up to 5 s before
      // opening the sheet.
      assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return live.getLinks().length == 1; } }));
      BSedonaLinkSheet ls = (BSedonaLinkSheet)shell.open(b, "nsedona:SedonaLinkSheet");
      BTable t = (BTable)ls.getContent();
      t.getSelection().select(0);
      ((BActionMenuItem)t.getController().popup().getMenuItems()[1]).press();
      BComponent a = (BComponent)shell.getActiveView().getCurrentValue();
      assertEquals("slot:/f/a", a.getSlotPath().toString());
      // The component opened is in the session's soxapp space, the same one SoxTestSupport.space
      // returns.
      assertSame(SoxTestSupport.space(session), a.getComponentSpace());
    }
    finally { session.close(); device.stop(); }
  }

  @Test
  public void menuAgentReorderAndSpy() throws Exception
  {
    BSedonaComponent f = (BSedonaComponent)ord("/f").get();
    f.lease();
    BMenu menu = BSedonaComponentMenuAgent.INSTANCE.makeMenu(shell, f, null);
    // The menu leaves out find, composite and setDisplayName. Its views submenu offers the Sedona
    // property sheet but not spyRemote.
    assertNull(menu.get("find"));
    assertNull(menu.get("composite"));
    assertNull(menu.get("setDisplayName"));
    assertNotNull(menu.getSubMenu("views").get("SedonaPropertySheet"));
    assertNull(menu.getSubMenu("views").get("spyRemote"));

    BDialog.queue(new BDialog.Answer()
    {
      // The answer moves b up one place in the pad and confirms, turning "meta a b" into "meta b
      // a".
      public int answer(String title, Object content, int buttons) { BReorderPad p = (BReorderPad)content; p.moveUp(p.indexOf("b")); return BDialog.OK; }
    });
    BSedonaComponent a = (BSedonaComponent)f.get("a");
    a.lease();
    // A link from a.out into f's meta slot adds a dynamic property that is not a Sedona child.
    // names() skips it, and the link count below checks that it survives the reorder.
    f.add(null, f.makeLink(a, a.getSlot("out"), f.getSlot("meta"), null), null);
    ((BActionMenuItem)menu.get("reorder")).getCommand().doInvoke();
    // the pad lists the Sedona children only; the other dynamic properties (the slot meta, the link) keep their places
    assertEquals("meta b a", names(f));
    assertEquals(1, f.getLinks().length);

    StringWriter sw = new StringWriter();
    ((BSedonaComponent)f.get("a")).spy(new SpyWriter(sw));
    // The spy page shows a's Sedona id, kit name and qualified type name.
    assertTrue(sw.toString(), sw.toString().contains("sedona.id: 2") && sw.toString().contains("kit.name: pricomp") && sw.toString().contains("type.qname: pricomp::SetIntOverride"));
  }

  @Test
  public void reorderCancelled() throws Exception
  {
    BSedonaComponent f = (BSedonaComponent)ord("/f").get();
    f.lease();
    // Cancel leaves the order as it was in the file.
    BDialog.queue(BDialog.CANCEL);
    BSedonaComponentMenuAgent.makeReorderCommand(shell, f).doInvoke();
    assertEquals("meta a b", names(f));
  }

  static String names(BComponent c)
  {
    Property[] p = c.getDynamicPropertiesArray();
    StringBuffer sb = new StringBuffer();
    // Skips properties holding a BLink and joins the rest with single spaces; for example meta, b,
    // a and a link give "meta b a".
    for (int i=0; i<p.length; ++i) if (!(c.get(p[i]) instanceof javax.baja.sys.BLink)) sb.append(sb.length() == 0 ? "" : " ").append(p[i].getName());
    return sb.toString();
  }
}
