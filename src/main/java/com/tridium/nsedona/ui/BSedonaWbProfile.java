/*
 * Narrows Workbench to Sedona work. The static initializer runs once when the class loads. It
 * fills a macro table from the brand, license, doc path, optional docSedonaDevKit module and
 * nsedona version, then expands the module's about.html template into files/about.html under the
 * Baja home. That location is stored in the shared homeOrd, with the standard about ord used if
 * any step fails. The filter methods decide which views, sidebars, tools, option types and links
 * the shell accepts, and makeMenuBar rebuilds the Help menu around homeOrd and the optional
 * dev-kit docs.
 */
package com.tridium.nsedona.ui;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.workbench.shell.BNiagaraWbShell;
import com.tridium.workbench.shell.WbCommands;
import com.tridium.workbench.shell.WbMain;
import com.tridium.workbench.sidebars.BNavSideBar;
import com.tridium.workbench.util.WbUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import javax.baja.agent.AgentInfo;
import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuBar;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BSeparator;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.BWbProfile;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.sidebar.BWbSideBar;
import javax.baja.workbench.tool.BWbTool;
import javax.baja.xml.XWriter;

import sedona.Env;

/**
 * Workbench profile restricted to Sedona views, sidebars and tools.
 */
public class BSedonaWbProfile
  extends BWbProfile
{

  public static final Type TYPE = Sys.loadType(BSedonaWbProfile.class);

  public Type getType() { return TYPE; }

/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

  static
  {
    // create custom workbench about page
    WbMain.loadBrand();

    // Each key names a macro that WbUtil.loadWithMacros substitutes into the template. The brand
    // title goes through XWriter.safeToString because it is inserted into markup.
    Properties macros = new Properties();
    macros.put("title", XWriter.safeToString(WbMain.brandTitle, false));
    macros.put("splash",  WbMain.brandSplash);
    // When no license info is available, the macro is still set, to an empty string.
    macros.put("license", WbMain.getLicenseInfo() == null ? "" : "Licensed to " + WbMain.getLicenseInfo());

    // Backslashes become forward slashes and a leading slash is added. So a path such as
    // C:\sedona\doc\index.html becomes /C:/sedona/doc/index.html, the same shape as a Unix path.
    String docuri = new File(Env.home, "/doc/index.html").getAbsolutePath().replace('\\', '/');
    if (!docuri.startsWith("/")) docuri = "/" + docuri;
    macros.put("docindex", docuri);

    try
    {
      // The module lookup serves only as a presence test. If it throws, the catch sets the macro
      // to an empty string, so the about page carries no dev-kit link.
      Sys.getRegistry().getModule("docSedonaDevKit");
      StringBuffer sb = new StringBuffer();
      sb.append(" | <a href=\"module://docSedonaDevKit/doc/index.html\" target=\"_help\">Getting Started with Sedona Developer Kit</a>");
      macros.put("docSedonaDevKit", sb.toString());
    }
    catch(Exception e)
    {
      macros.put("docSedonaDevKit", "");
    }

    StringBuffer sb = new StringBuffer();
    sb.append("Version ").append(Sys.loadModule("nsedona").getVendorVersion().toString(3));
    macros.put("version", sb.toString());

    File fileDir = new File(Sys.getBajaHome(), "files");
    // The files directory is created on first use so that the FileOutputStream below can open
    // about.html.
    if(!fileDir.exists()) fileDir.mkdirs();
    File file = new File(fileDir, "about.html");

    try
    {
      FileOutputStream out = new FileOutputStream(file);
      InputStream in = null;
      try
      {
        in = ((BIFile)BOrd.make("module://nsedona/rc/about.html").resolve().get()).getInputStream();
        WbUtil.loadWithMacros(in, out, macros);
      }
      finally
      {
        // Both streams are closed even if the template cannot be read or expanded. The null check
        // on in covers a failure in resolving the ord before in was assigned.
        out.close();
        if (in != null) in.close();
      }
      // homeOrd points at the generated page only after the template was expanded without an
      // exception.
      homeOrd = BOrd.make("local:|file:!files/about.html");
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Any exception in this block, such as a missing template or an unwritable directory, leaves
      // homeOrd on the stock Workbench about page.
      homeOrd = WbCommands.getAboutOrd();
    }
  }

  /////////////////////////////////////////////////////////////////
  // Support
  /////////////////////////////////////////////////////////////////

  /**
   * Default no-arg ctor required for <code>BObject</code>.
   */
  public BSedonaWbProfile()
  {
    super();
  }

  /**
   * Create a <code>BSedonaWbProfile</code> with a BWbShell.
   *
   * @param shell
   */
  public BSedonaWbProfile(BWbShell shell)
  {
    super(shell);
  }

  /////////////////////////////////////////////////////////////////
  // Access
  /////////////////////////////////////////////////////////////////

  public BOrd getStartOrd() { return homeOrd; }

  /**
   * Start and home both return the ord set by the static initializer: the generated page or its
   * fallback.
   */
  public BOrd getHomeOrd()
  {
    return homeOrd;
  }

  public boolean canHyperlink(BOrd destOrd)
  {
    // The first query that is a session but not a host decides the result. A sox session may be
    // linked and any other session scheme is refused. Ords with no such query are allowed.
    OrdQuery[] queries = destOrd.parse();
    for (int i=0; i<queries.length; ++i)
    {
      if (queries[i].isSession() && !queries[i].isHost())
      {
        if (queries[i].getScheme().equals("sox")) return true;
        else return false;
      }
    }
    return true;
  }

  public boolean hasView(BObject value, AgentInfo info)
  {
    // Among components, only Sedona components and Workbench tools get views. Values that are not
    // components are not filtered here.
    if(value instanceof BComponent)
      return (value instanceof BSedonaComponent || value instanceof BWbTool);
    return true;
  }
  
  public boolean hasSideBar(TypeInfo ti)
  {
    // The check compares the type spec text, so only the Nav and Sedona palette sidebars pass, the
    // same two that getDefaultSideBars creates.
    String type = ti.toString();
  
    if (type.equals("workbench:NavSideBar")) return true;
    if (type.equals("nsedona:SedonaPaletteSideBar")) return true;

    return false;
  }

  public BWbSideBar[] getDefaultSideBars()
  {
    return new BWbSideBar[] { new BNavSideBar(), new BSedonaPaletteSideBar() };
  }

  public boolean hasTool(TypeInfo ti)
  {
    // Tools are filtered by owning module, so every tool type in these four modules is accepted.
    String modname = ti.getModuleName();
    if (modname.equals("nsedona")) return true;
    if (modname.equals("sedonanet")) return true;
    if (modname.equals("wbSerialJennic")) return true;
    if (modname.equals("sedonaInstaller")) return true;
    return false;
  }

  public boolean hasUserOptions(TypeInfo ti)
  {
    // Only these five option types are accepted; every other type spec returns false.
    String type = ti.getTypeSpec().toString();
  
    if (type.equals("bajaui:TextEditorOptions")) return true;
    if (type.equals("devkit:LexiconEditorOptions")) return true;
    if (type.equals("pxEditor:PxEditorOptions")) return true;
    if (type.equals("wiresheet:WsOptions")) return true;
    if (type.equals("workbench:GeneralOptions")) return true;

    return false;
  }

  public BMenuBar makeMenuBar()
  {
    BMenuBar menuBar = super.makeMenuBar();

    // The inherited contents and onView items are saved before the menu is cleared, so they can be
    // re-added in a new order among the Sedona items.
    BMenu helpMenu = (BMenu)menuBar.get("help");
    BMenuItem  contents = (BMenuItem)helpMenu.get("contents");
    BMenuItem  onView   = (BMenuItem)helpMenu.get("onView");
    helpMenu.keep(new String[0]);

    try
    {
      // When the dev-kit docs module is present, Contents opens those docs. Otherwise the lookup
      // throws and the inherited contents item is put back.
      Sys.getRegistry().getModule("docSedonaDevKit");
      helpMenu.add("contents",  new HelpCommand(getShell()));
    }
    catch (Exception e)
    {
      helpMenu.add("contents", contents);
    }

    helpMenu.add(null, new BSeparator());
    helpMenu.add("onView", onView);
    helpMenu.add(null, new BSeparator());
    // About shows homeOrd, which is the generated page or the stock fallback.
    helpMenu.add("about", new SedonaAbout(getShell()));

    return menuBar;
  }

  /////////////////////////////////////////////////////////////////
  // Inner Classes
  /////////////////////////////////////////////////////////////////

  class HelpCommand extends Command
  {
    HelpCommand(BWbShell shell)
    {
      super(shell, UiLexicon.bajaui().module, "commands.help.contents");
    }

    public CommandArtifact doInvoke()
    {
      // Opens the dev-kit doc index in the owning shell and returns no artifact.
      WbMain.openHelp((BWbShell)getOwner(), BOrd.make("local:|module://docSedonaDevKit/doc/index.html"));
      return null;
    }
  }

  class SedonaAbout extends Command
  {
    SedonaAbout(BWbShell shell)
    {
      super(shell, UiLexicon.bajaui.module, "commands.help.about");
      // The cast requires the shell passed in to be a BNiagaraWbShell.
      this.shell = (BNiagaraWbShell)shell;
    }

    public CommandArtifact doInvoke() throws Exception
    {
      shell.hyperlink(homeOrd);
      return null;
    }

    BNiagaraWbShell shell;
  }

  /////////////////////////////////////////////////////////////////
  // Class Members
  /////////////////////////////////////////////////////////////////

  static BOrd homeOrd;
}
