/*
 * Shows the user components held by a Sedona user service as a single-selection table, with add,
 * edit and delete buttons below it. doLoadValue builds the table with its model, renderer,
 * selection and controller, and creates the three commands. The commands are kept in fields so
 * that the selection can enable them and the controller can invoke them. The model asks the
 * service for its children on every call, so rows follow the live component tree and are addressed
 * by position. Add and edit share one form: a username/password editor plus two permission
 * editors. Their saved values are written into slots, and then the table is refreshed.
 */
package com.tridium.nsedona.ui.user;

import com.tridium.nsedona.BUsernameAndDigest;
import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.ui.SedonaConst;
import com.tridium.nsedona.util.ValueUtil;
import com.tridium.sys.transfer.DeleteOp;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.Graphics;
import javax.baja.space.Mark;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.util.BTitlePane;
import javax.baja.workbench.view.BWbView;

import sedona.Component;
import sedona.Slot;

/**
 * Workbench view listing the users of a Sedona user service,
 * with commands to add, edit and delete them.
 */
public class BSedonaUserManager
  extends BWbView
  implements SedonaConst
{                                
  public Type getType() { return TYPE; }
  
/*                 
   /___   | | (_ 
/____ []  | | __)
FIELDS            
*/
  
  BSedonaComponent userService;
  /**
   * Rebuilt on every load; the selection, controller and commands all reach users through it by
   * row index.
   */
  Model model;
  /**
   * Stays null until doLoadValue runs, and the Selection and Controller dereference these fields,
   * so they rely on a loaded view.
   */
  Command addUser; 
  Command editUser; 
  Command deleteUser; 

/*                 
   /___   | | ___
/____ []  | ||   \
METHODS           
*/
  
  protected void doLoadValue(BObject obj, Context cx)
    throws Exception
  {
    // The loaded object must be a BSedonaComponent, or this cast throws.
    userService = (BSedonaComponent)obj;
    model = new Model();
    BTable table = new BTable(model);
    // Single selection matches the commands, which act only on getSelection().getRow().
    table.setMultipleSelection(false);
    table.setCellRenderer(new CellRenderer());
    table.setSelection(new Selection());
    table.setController(new Controller());
    BTitlePane tp = BTitlePane.makePane(lexUserManager, table, lexUsers.toLowerCase());

    BFlowPane buttons = new BFlowPane(); buttons.setAlign(BHalign.center);
    // Each assignment inside the BButton call stores the command in its field and wraps it in a
    // button in one step.
    buttons.add(null, new BButton(addUser = new AddUser(this) ));
    buttons.add(null, new BButton(editUser = new EditUser(this) ));
    buttons.add(null, new BButton(deleteUser = new DeleteUser(this) ));
    
    BEdgePane pane = new BEdgePane();
    pane.setCenter(tp);                           
    pane.setBottom(new BBorderPane(buttons, BInsets.make(5, 0, 0, 0) ));
    setContent(pane);
    
    // No row is selected right after loading, so edit and delete start disabled until
    // Selection.updateTable enables them.
    editUser.setEnabled(false);
    deleteUser.setEnabled(false);
  }

/*                 
   /___   | | _____
/____ []  | ||  |  |
TABLECELLRENDERER 
*/

  static class CellRenderer
    extends TableCellRenderer
  {                          
    /**
     * The permissions column holds four slots, each a square as tall as the cell plus the width of
     * "rwiRWIu" and 10 px of padding. For example, with a cell height of 18 and a text width of
     * 50, the width is (18+50+10)*4 = 312; paintCell advances by the same per-slot width.
     */
    public double getPreferredCellWidth(Cell c)
    {
      switch(c.column)
      {           
        case Model.PERMISSIONS_COLUMN:
          BFont monoBold = getFont(c);
          return (getCellHeight() + monoBold.width("rwiRWIu") + 10) * 4;
      }
      return super.getPreferredCellWidth(c);
    }              

    public void paintCell(Graphics g, Cell c)
    {
      switch(c.column)
      {           
        case Model.PERMISSIONS_COLUMN:
          super.paintCellBackground(g, c);
          double x = 0;
          double ch = c.height;
          double cy = 0;
          // The value is the raw perm BInteger from Model.getValueAt, with one permission byte for
          // each of four groups.
          int p = ((BInteger)c.value).getInt();
          BFont monoBold = getFont(c);
          double w = ch + monoBold.width("rwiRWIu") + 10;
          // Each pass draws a filled square holding the 1-based group number, then that group's
          // permission text; x steps by w, so the slots line up with getPreferredCellWidth.
          for(int i=0; i<4; i++, x+= w)
          {                                        
            // group perm inverse background
            g.setBrush(c.selected ? selectBg : groupBg);
            g.fillRect(x, cy, ch, ch);  
              
            // group perm inverse number     
            String inv = (i+1)+"";
            // Centres the number horizontally in the square, shifted 1 px right; sy puts the
            // baseline so the text is centred vertically.
            double sx = x + ((ch-monoBold.width(inv)) / 2) + 1;
            double sy = cy + ((ch-monoBold.getHeight()) / 2) + monoBold.getAscent();
            g.setBrush(c.selected ? BColor.white.toBrush() : groupFg);
            g.setFont(monoBold);
            g.drawString(inv, sx, sy);
              
            // now actual permission string
            String perm = BGroupPermissionsFE.toDisplay((byte)((p >> i*8) & 0xff));
            // The permission text starts 3 px to the right of the number square, on the same
            // baseline.
            sx = x + ch + 3;
            g.setBrush(c.selected ? BColor.white : BColor.black);
            g.drawString(perm, sx, sy);
          }
          break;           
        default:
          super.paintCell(g, c);
      }
    }

    static final BBrush groupBg = BBrush.make("#ddd");
    static final BBrush groupFg = BBrush.make("#666");
    static final BBrush selectBg = BBrush.make("#4B4C83");
  }

/*                 
   /___   | | ___ 
/____ []  | ||  || 
SELECTION
*/

  class Selection
    extends TableSelection
  {
    /**
     * Runs on each selection update. A row of -1 or a row at or beyond the row count (for example,
     * after a deletion) disables both commands.
     */
    public void updateTable()
    {
      super.updateTable();
      int row = getRow();
      boolean hasRow = row >= 0 && row < model.getRowCount();      
      editUser.setEnabled(hasRow);
      // the first user can't be deleted
      deleteUser.setEnabled(hasRow && row != 0);
    }
  }

/*                 
   /___   | | _____ 
/____ []  | ||  | | 
CONTROLLER               
*/

  class Controller
    extends TableController
  {
    /**
     * A double-click on a row runs the same EditUser command as the button; clicks that hit no row
     * (row < 0) are ignored.
     */
    protected void cellDoubleClicked(BMouseEvent e, int row, int col)
    {
      if (row < 0) return;
      editUser.invoke();
    }
  }

/*                 
   /___   | | ___   /___   // ___ 
/____ []  | ||   \ /____ []|| __]
MODEL
*/

  class Model
    extends TableModel
  {
    public int getColumnCount() { return cols.length; }    
    
    /**
     * Counts the service's BSedonaComponent children afresh on every call, so it reflects
     * additions and deletions without any cached list.
     */
    public int getRowCount() { return children().length; }

    public String getColumnName(int col) { return cols[col]; }

    /**
     * Leases the user component before reading its slots. The perm column returns the raw
     * BInteger, which CellRenderer splits itself, while prov is turned into display text here.
     */
    public Object getValueAt(int row, int col)
    {
      BSedonaComponent sc = child(row); sc.lease();
      switch(col)
      {     
        case NAME_COLUMN:       
          return sc.getName();
        case PERMISSIONS_COLUMN:
          return sc.get("perm");
        case PROV_PERMISSIONS_COLUMN:
          return BProvPermissionsFE.toDisplay(((BInteger)sc.get("prov")).getInt());
      }
      return "";
    }
    
    public BImage getRowIcon(int row) { return userIcon; }    

    BSedonaComponent[] children()
    {
      return (BSedonaComponent[])userService.getChildren(BSedonaComponent.class);  
    }
    
    BSedonaComponent child(int row)
    {
      // The row must be within the current children array, or this throws
      // ArrayIndexOutOfBoundsException.
      return children()[row];
    }
    
    /**
     * The array positions match the column constants below, so getColumnName and getValueAt agree
     * on column order.
     */
    final void initColumns()
    {
      cols = new String[3];
      cols[NAME_COLUMN] = lexUsername;
      cols[PERMISSIONS_COLUMN] = lexGroupPermissions;
      cols[PROV_PERMISSIONS_COLUMN] = lexProvPermissions;
    }
    
    static final int NAME_COLUMN  = 0;
    static final int PERMISSIONS_COLUMN  = 1;
    static final int PROV_PERMISSIONS_COLUMN  = 2;
    
    Model() { initColumns(); }
    
    String[] cols;
  }

/*                 
   /___   | |   /   | \\
/____ []  | ||  / /| |  \\
COMMANDS               
*/
 
  class DeleteUser
    extends Command
  {
    public CommandArtifact doInvoke() throws Exception
    {
      // Deletion runs only when the confirm dialog returns YES; any other answer leaves the user in
      // place.
      if (BDialog.confirm(getOwner(), getLabel(), getLabel()+'?') == BDialog.YES)
      {
        // Deletes the row that is selected when the confirmation is accepted. Selection never
        // enables this command for row 0.
        int row = model.getSelection().getRow();
        BSedonaComponent sc = model.child(row);
        // Removes the component through a DeleteOp on a Mark of that component.
        DeleteOp.make(new Mark(sc), getCurrentContext()).delete();
      }
      return null;  
    }
  
    DeleteUser(BWidget view) { super(view, lex, "userMgr.cmd.delete"); }
  }
  
  class EditUser
    extends Command
  {
    public CommandArtifact doInvoke() throws Exception
    {
      // model
      int row = model.getSelection().getRow();
      BSedonaComponent sc = model.child(row);
      // The user's slot name under the service is taken as the username; AddUser creates that slot
      // from the entered username.
      String name = sc.getPropertyInParent().getName();
      // Because the username is non-empty, BUsernameAndDigestFE shows it read-only and leaves both
      // password fields blank.
      BUsernameAndDigest uad = new BUsernameAndDigest(name);
      BInteger perms = (BInteger)sc.get("perm");
      BInteger provPerms = (BInteger)sc.get("prov");
      
      // edit values
      BUsernameAndDigestFE uadFE = new BUsernameAndDigestFE(); 
      uadFE.loadValue(uad, getCurrentContext()); uadFE.setModified();
      BGroupPermissionsFE permsFE = new BGroupPermissionsFE(); 
      permsFE.loadValue(perms, getCurrentContext());
      BProvPermissionsFE provPermsFE = new BProvPermissionsFE(); 
      provPermsFE.loadValue(provPerms, getCurrentContext());
        
      // layout
      BGridPane pane = new BGridPane(1); pane.setRowGap(0);
      pane.add(null, new BLabel(lexPermissions, boldFont));
      pane.add(null, permsFE);
      BGridPane provPane = new BGridPane(1); provPane.setRowGap(0);
      provPane.add(null, new BLabel(lexProvPermissions, boldFont));
      provPane.add(null, provPermsFE);
      BGridPane form = new BGridPane(1); 
      form.setHalign(BHalign.left); form.setRowGap(10);
      // Indents the username/password editor 60 px from the left within the form.
      form.add(null, new BBorderPane(uadFE, BInsets.make(0, 60, 0, 0)));
      form.add(null, pane);
      form.add(null, provPane);
      BWidget edit = new BBorderPane(form);
          
      // show dialog
      do
      {
        // The loop reopens the same dialog, with the entered values kept, after a failed save; it
        // ends only on success or when the dialog returns anything other than OK.
        int result = BDialog.open(getOwner(), getLabel(), edit, BDialog.OK_CANCEL);
        if (result == BDialog.OK)
          try
          {
            uad = (BUsernameAndDigest)uadFE.saveValue();
            perms = (BInteger)permsFE.saveValue();
            provPerms = (BInteger)provPermsFE.saveValue();
            // Only the digest is written to cred; the slot name, and so the username, stays as it
            // was. Whatever password is entered, empty included, becomes the new digest.
            sc.set("cred", uad.getDigest());
            sc.set("perm", perms);
            sc.set("prov", provPerms);
            model.updateTable();
            break;
          }
          catch(Exception e) {BDialog.error(getOwner(), getLabel(), lexCannotAddUser, e);}
        else // cancel
          break;
      }
      while(true);
      
      return null;  
    }
  
    EditUser(BWidget view) { super(view, lex, "userMgr.cmd.edit"); }
  }
  
  class AddUser
    extends Command
  {
    public CommandArtifact doInvoke() throws Exception
    {
      BUsernameAndDigest uad = new BUsernameAndDigest();
      // A new user starts with all group and provisioning permission bits at zero.
      BInteger perms = BInteger.make(0);
      BInteger provPerms = BInteger.make(0);
      
      BUsernameAndDigestFE uadFE = new BUsernameAndDigestFE(); 
      uadFE.loadValue(uad, getCurrentContext()); uadFE.setModified();
      BGroupPermissionsFE permsFE = new BGroupPermissionsFE(); 
      permsFE.loadValue(perms, getCurrentContext());
      BProvPermissionsFE provPermsFE = new BProvPermissionsFE(); 
      provPermsFE.loadValue(provPerms, getCurrentContext());
        
      BGridPane pane = new BGridPane(1); pane.setRowGap(0);
      pane.add(null, new BLabel(lexGroupPermissions, boldFont));
      pane.add(null, permsFE);
      BGridPane provPane = new BGridPane(1); provPane.setRowGap(0);
      provPane.add(null, new BLabel(lexProvPermissions, boldFont));
      provPane.add(null, provPermsFE);
      BGridPane form = new BGridPane(1); 
      form.setHalign(BHalign.left); form.setRowGap(10);
      form.add(null, new BBorderPane(uadFE, BInsets.make(0, 60, 0, 0)));
      form.add(null, pane);
      form.add(null, provPane);
      BWidget add = new BBorderPane(form);
          
      do
      {
        int result = BDialog.open(getOwner(), getLabel(), add, BDialog.OK_CANCEL);
        if (result == BDialog.OK)
          try
          {
            uad = (BUsernameAndDigest)uadFE.saveValue();
            perms = (BInteger)permsFE.saveValue();
            provPerms = (BInteger)provPermsFE.saveValue();
            // Creates a sys::User in the service's Sedona space, then looks up its cred, perm and
            // prov slots by name and converts each value to that slot's Sedona type.
            Component sedonaUser = ((BISedonaSpace)userService.getSpace()).newInstance("sys::User");
            Slot credSlot = sedonaUser.type.slot("cred");
            Slot permsSlot = sedonaUser.type.slot("perm");
            Slot provPermsSlot = sedonaUser.type.slot("prov");
            sedonaUser.set(credSlot, ValueUtil.toSedona(credSlot.type, uad.getDigest()));
            sedonaUser.set(permsSlot, ValueUtil.toSedona(permsSlot.type, perms));
            sedonaUser.set(provPermsSlot, ValueUtil.toSedona(provPermsSlot.type, provPerms));
            // The username becomes the slot name of the new child. If add throws, the catch below
            // shows the error and the dialog reopens.
            userService.add(uad.getUsername(), new BSedonaComponent(sedonaUser));
            model.updateTable();
            break;
          }
          catch(Exception e) {BDialog.error(getOwner(), getLabel(), lexCannotAddUser, e);}
        else // cancel
          break;
      }
      while(true);
      
      return null;  
    }
  
    AddUser(BWidget view) { super(view, lex, "userMgr.cmd.add"); }
  }
             
  public static final Type TYPE = Sys.loadType(BSedonaUserManager.class);

}
