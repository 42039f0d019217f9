/*
 * Supplies the workbench context menu for a BSaxFile: a views submenu, Save, Close and Convert
 * commands, and the standard file edit commands. Each command keeps the file it was built with,
 * and its enabled state is read once when the menu is made. Command labels and the close prompt
 * come from the lexicon of this type's module.
 */
package com.tridium.nsedona.ui;

import com.tridium.nsedona.sax.BSaxFile;
import com.tridium.workbench.nav.BFileMenuAgent;

import java.io.File;

import javax.baja.file.BFileSystem;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.nav.menu.BNavMenuAgent;
import javax.baja.workbench.nav.menu.NavMenuUtil;

import sedona.util.FileUtil;

public class BSaxFileMenuAgent
    extends BNavMenuAgent
{

  protected BMenu doMakeMenu( BWidget parent, BObject selection, Context cx )
  {
    // The selection must be a BSaxFile, or the cast throws.
    BSaxFile saxFile = (BSaxFile) selection;

    BMenu menu = new BMenu();
    BMenu viewsMenu = NavMenuUtil.makeViewsMenu(parent, selection, saxFile.getAbsoluteOrd());
    menu.add("fileViews", new BSubMenuItem(viewsMenu) );
    menu.add(null, new BSeparator());
    menu.add("save", new Save(parent, saxFile));
    menu.add("close", new Close(parent, saxFile));
    menu.add("convert", new Convert(parent, saxFile));
    menu.add(null, new BSeparator());
    BFileMenuAgent.addEditCommands(menu, parent, saxFile);

    return menu;
  }

  public static class Save
      extends Command
  {
    public Save( BWidget owner, BSaxFile saxFile )
    {
      super( owner, module, "saxFile.save" );
      this.saxFile = saxFile;
      // Enabled only if the file had unsaved changes when this menu was built.
      this.setEnabled( saxFile.isModified() );
    }

    public CommandArtifact doInvoke()
        throws Exception
    {
      saxFile.save();
      // The shell is repainted after the save.
      getShell().repaint();
      return null;
    }

    BSaxFile saxFile;
  }

  public static class Close
      extends Command
  {
    public Close( BWidget owner, BSaxFile saxFile )
    {
      super( owner, module, "saxFile.close" );
      this.saxFile = saxFile;
      // Close is offered only while the file is open.
      this.setEnabled( saxFile.isOpen() );
    }

    public CommandArtifact doInvoke()
        throws Exception
    {
      // Only a modified file prompts. YES saves and then closes, NO closes without saving, and
      // CANCEL returns before close, leaving the file open.
      if( saxFile.isModified() )
      {
        boolean doSave = false;
        // The confirmation message is formatted with the file name.
        String s = lex.getText("saxFile.confirmClose", new Object[]{saxFile.getFileName()});
        int r = BDialog.confirm( getOwner(), null, s, BDialog.YES | BDialog.NO | BDialog.CANCEL );
        if( r == BDialog.CANCEL )
          return null;
        if( r == BDialog.YES )
          doSave = true;

        if( doSave )
          saxFile.save();
      }

      saxFile.close();

      return null;
    }

    BSaxFile saxFile;
  }

  public static class Convert
      extends Command
  {
    public Convert( BWidget owner, BSaxFile saxFile )
    {
      // The label key follows the extension: "sab" gives convertToSax, and any other extension
      // gives convertToSab.
      super( owner, module,
             saxFile.getExtension().equals("sab") ? "saxFile.convertToSax" : "saxFile.convertToSab" );
      this.saxFile = saxFile;
    }

    public CommandArtifact doInvoke()
        throws Exception
    {
      // Conversion needs a local java.io.File path, so other file spaces throw.
      if( saxFile.getFileSpace() != BFileSystem.INSTANCE )
        throw new IllegalStateException("Only supported on local filesystem");

      File file = BFileSystem.INSTANCE.pathToLocalFile( saxFile.getFilePath() );
      File dir = file.getParentFile();
      String baseName = FileUtil.getBase( file.getName() );
      File outFile;
      // The target sits in the same directory with the opposite extension; for example, app.sab
      // maps to app.sax.
      if( saxFile.getExtension().equals("sab") )
        outFile = new File( dir, baseName + ".sax" );
      else
        outFile = new File( dir, baseName + ".sab" );

      if( outFile.exists() )
      {
        // Any answer other than YES cancels the conversion.
        int r = BDialog.confirm( getOwner(), "File \"" + outFile.getName() + "\" already exists.  Overwrite?" );
        if( r != BDialog.YES )
          return null;
      }

      // The conversion work is handed to the sedonac Compiler, which is given the source file.
      sedonac.Compiler c = new sedonac.Compiler();
      c.compile(file);

      return null;
    }

    BSaxFile saxFile;
  }

  /**
   * A shared agent instance.
   */
  public static final BSaxFileMenuAgent INSTANCE = new BSaxFileMenuAgent();

////////////////////////////////////////////////////////////////
// Baja Methods
////////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSaxFileMenuAgent.class);

  /**
   * This field relies on TYPE being loaded first, which holds because static fields initialize in
   * textual order. Every command passes this module to resolve its lexicon key.
   */
  public static final BModule module = TYPE.getModule();
  public static final UiLexicon lex = new UiLexicon( module );
}
