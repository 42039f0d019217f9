/*
 * Points baja.home at a class-wide temp folder and builds a BSedonaWbProfile for a new shell. It
 * checks what the profile writes under that home and what it lets the shell offer: hyperlinks,
 * views, side bars, tools, options and the Help menu. resetHome puts back the previous baja.home,
 * or clears it if there was none.
 */
package com.tridium.nsedona.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tridium.sys.registry.NTypeInfo;
import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.sidebars.BNavSideBar;

/** J11: the Sedona workbench profile: about page from rc/about.html, and what it lets the shell offer. */
public class SedonaWbProfileTest
{
  @ClassRule public static TemporaryFolder home = new TemporaryFolder();
  static String oldHome;

  @BeforeClass public static void setHome() { oldHome = System.getProperty("baja.home"); System.setProperty("baja.home", home.getRoot().getPath()); }
  @AfterClass public static void resetHome() { if (oldHome == null) System.clearProperty("baja.home"); else System.setProperty("baja.home", oldHome); }

  @Test
  public void profile() throws Exception
  {
    BNiagaraWbShell shell = new BNiagaraWbShell();
    BSedonaWbProfile p = new BSedonaWbProfile(shell);
    shell.setProfile(p);

    // The about page is read from files/about.html under the temp home, with every ${...}
    // placeholder filled; the home ord below names that same file.
    String about = new String(Files.readAllBytes(new File(home.getRoot(), "files/about.html").toPath()), "UTF-8");
    assertFalse(about, about.contains("${"));
    assertTrue(about, about.contains("Version 1.0") && about.contains("/doc/index.html"));
    assertEquals("local:|file:!files/about.html", p.getHomeOrd().toString());

    assertTrue(p.canHyperlink(BOrd.make("local:|file:!files/about.html")));
    // a view: query names the view the hyperlink opens
    shell.hyperlink(BOrd.make(UiTestUtil.ord(UiTestUtil.copyApp(home.getRoot()), "/f") + "|view:nsedona:SedonaSlotSheet"));
    assertTrue(shell.getActiveView() instanceof BSedonaSlotSheet);
    // A plain BComponent gets no view from the profile, while a BString does.
    assertFalse(p.hasView(new BComponent(), null));
    assertTrue(p.hasView(BString.make("x"), null));
    // There are exactly two side bars: the nav bar first and the Sedona palette second.
    assertEquals(2, shell.getSideBars().length);
    assertTrue(shell.getSideBars()[0] instanceof BNavSideBar && shell.getSideBars()[1] instanceof BSedonaPaletteSideBar);
    assertTrue(p.hasTool(Sys.getType("nsedona:SedonaWbProfile").getTypeInfo()));
    // The profile's own type counts as a tool, but the nav side bar type does not. GeneralOptions
    // is among its user options and Other is not.
    assertFalse(p.hasTool(new NTypeInfo("workbench:NavSideBar")));
    assertTrue(p.hasUserOptions(new NTypeInfo("workbench:GeneralOptions")));
    assertFalse(p.hasUserOptions(new NTypeInfo("workbench:Other")));

    // Help: contents, on view, about (the home page)
    BMenu help = (BMenu)shell.getMenuBar().get("help");
    BMenuItem[] items = help.getMenuItems();
    assertEquals("contents", items[0].getName());
    assertEquals("onView", items[2].getName());
    // OK is queued for the dialog that About shows; the command then hyperlinks the home ord.
    BDialog.queue(BDialog.OK);
    ((BActionMenuItem)help.get("about")).getCommand().doInvoke();
    assertEquals(p.getHomeOrd(), shell.hyperlinks.get(shell.hyperlinks.size()-1));
  }
}
