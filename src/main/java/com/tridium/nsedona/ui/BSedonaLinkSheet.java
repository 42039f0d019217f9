/*
 * Provides a Sedona link sheet that reuses the base link sheet's table. The base class keeps that
 * table in a private field, so the code reads it by reflection and attaches a controller whose
 * popup is this view's menu. The menu is built once, on first request, from the base's first view
 * menu. Two entries are dropped and a go-to command is added, which opens the soxapp ord formed
 * from the selected row's slot path.
 */
package com.tridium.nsedona.ui;

import com.tridium.workbench.util.BLinkSheet;

import java.lang.reflect.Field;

import javax.baja.gx.BImage;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableSubject;
import javax.baja.util.Lexicon;

public class BSedonaLinkSheet extends BLinkSheet
{
  public Type getType() { return TYPE; }
     
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    super.doLoadValue(value, cx);
    // The base class's table field is found by name. If no such field exists or reading it fails,
    // pTable keeps its earlier value.
    Field[] fields = BLinkSheet.class.getDeclaredFields();
    for(int i=0; i<fields.length; ++i)
      if ("table".equals(fields[i].getName()))
      {
        fields[i].setAccessible(true);
        try
        {
          pTable = (BTable)fields[i].get(this);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        break;
      }
    
    pTable.setController(new Controller());
  }
  
     
  public BMenu[] getViewMenus()
  {
    if (viewMenus == null)
    {
      // Both indexes refer to the item order before any removal, because names are read from the
      // items array taken first.
      BMenu menu = super.getViewMenus()[0];
      BMenuItem[] items = menu.getMenuItems();
      menu.removeMenuItem(items[0].getName());
      menu.removeMenuItem(items[2].getName());
      menu.add(null, new Hyperlink(this));
      viewMenus = new BMenu[] { menu };
    }
    return viewMenus;
  }

  public BSedonaLinkSheet()
  {
    // A null viewMenus makes getViewMenus rebuild and cache the menu on its next call.
    resetViewMenus();  // lazy-create pane popup menu
  }


/////////////////////////////////////////////////////////////////
// Fields
/////////////////////////////////////////////////////////////////

  public static final Type TYPE;
  private static Lexicon lex = Lexicon.make("workbench");
  /**
   * Icon shown for the go-to command.
   */
  private static BImage goTo = BImage.make("module://icons/x16/arrowRight.png");
  private BTable pTable;
  private BMenu[] viewMenus;
  
  static 
  {
    TYPE = Sys.loadType(BSedonaLinkSheet.class);
  } 

/////////////////////////////////////////////////////////////////
// Inner Classes
/////////////////////////////////////////////////////////////////
  
  class Hyperlink extends Command
  {
    public Hyperlink(BWidget owner) { super(owner, lex.getText("linkSheet.goTo")); }

    public CommandArtifact doInvoke()
    {
      // Only the first selected row is used; with none selected nothing happens. Column 2 must hold
      // the slot path, which becomes the soxapp ord.
      int[] rows = pTable.getSelection().getRows();
      if (rows.length == 0) return null;
      int selectedRow = rows[0];
      
      String slot = (String)pTable.getModel().getValueAt(selectedRow, 2);
      
      // The ord is the slot string prefixed with soxapp:|, so a slot /app/x gives soxapp:|/app/x.
      getWbShell().hyperlink(BOrd.make("soxapp:|" + slot));
      
      return null;
    }
    
    public BImage getIcon() { return goTo; }
  }
   
  class Controller extends TableController
  {
    protected BMenu makePopup(TableSubject subject)
    {
      // The table popup and the view menu are the same cached BMenu instance.
      return getViewMenus()[0];
    }
  }

  private final void resetViewMenus() { viewMenus = null;  }


}
