/*
 * Lets a user pick which Sedona kits, and which versions of them, should end up installed, working
 * on a KitManagerModel. The kit table shows name, installed, latest and action columns. The
 * verifier table below it lists the errors returned by the model's verify. A popup BList offers
 * the available versions for a single kit. Clicks in the table change the model's desired
 * versions; choosing an item in the popup fires the listItemSelected action, which sets the
 * version for the row held in mouseOverRow. Each edit made through this widget ends in update(),
 * which refreshes both tables and fires kitModelUpdated, and callers read the outcome through
 * commit and isScodeRebuildNeeded.
 */
package com.tridium.nsedona.ui.kitmgr;

import com.tridium.nsedona.env.KitDb;
import com.tridium.nsedona.kitmgr.KitManagerModel;
import com.tridium.nsedona.kitmgr.ManagerVerifier;
import com.tridium.ui.UiEnv;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BScrollBar;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListController;
import javax.baja.ui.list.ListRenderer;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSubject;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Lexicon;

import sedona.sox.KitVersion;
import sedona.util.Version;

public final class BKitManager
  extends BEdgePane
{
  
////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////
  
  public static final Action listItemSelected = newAction(0, null);
  /**
   * Invoking this action runs doListItemSelected, by the Niagara action convention; the
   * constructor links the popup list's actionPerformed to it.
   */
  public final void listItemSelected() { invoke(BKitManager.listItemSelected, null, null); }

  /**
   * Fired with a null argument at the end of every update(), so listeners can re-read the model
   * after any edit made here.
   */
  public static final Topic kitModelUpdated = newTopic(0, null);
  public final void fireKitModelUpdated(BValue arg) { fire(BKitManager.kitModelUpdated, arg, null); }
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKitManager.class);

  
////////////////////////////////////////////////////////////////
// Image Constants
////////////////////////////////////////////////////////////////
  
  static final BImage img(String image) { return BImage.make("module://sedonaProvisioning/rc/" + image); }
  
  /**
   * Action and checkbox icons are loaded from the sedonaProvisioning module; each table and list
   * painter below picks one of these per row or item.
   */
  static final BImage checked        = img("checked.png");
  static final BImage unchecked      = img("unchecked.png");
  static final BImage kitAdd         = img("kitAdd.png");
  static final BImage kitDowngrade   = img("kitDowngrade.png");
  static final BImage kitNoAction    = img("kitNoAction.png");
  static final BImage kitNotSupported= img("kitNotSupported.png");
  static final BImage kitRemove      = img("kitRemove.png");
  static final BImage kitUpgrade     = img("kitUpgrade.png");
  /**
   * Composite of the sax file icon with a lock badge, marking kits required by the app; its width
   * also serves as the reference width for laying out the checkbox column.
   */
  static final BImage kitLocked      = BImage.make
    (
      BIcon.make(BIcon.make("module://nsedona/com/tridium/nsedona/ui/icons/saxFile.png"), 
                 BIcon.make("module://sedonaProvisioning/rc/lockBadge.png"))
    );
  
  /**
   * Grey foreground and background used by KitRenderer for every cell of a kit the model reports
   * as not supported.
   */
  static final BBrush notSupportedFg = BBrush.make("#667");
  static final BBrush notSupportedBg = BBrush.make("#ddd");
  static final BBrush modifiedBg     = BBrush.make("#ffd");

  /**
   * Highlight fill and border drawn in the action cell under the mouse, and only when that kit has
   * a desired version.
   */
  static final BBrush mouseFocusBg = BBrush.make("#ccf");
  static final BBrush mouseFocusBorder = BBrush.make("#669");

  static final Lexicon lex = Lexicon.make(BKitManager.class);  
  static final BImage verifierErr = BImage.make(BIcon.std("job/failed.png"));
  static final BImage resetImg = BImage.make(BIcon.std("undo.png"));
  
  /**
   * The action strings below also act as prefixes when isScodeRebuildNeeded and paintActionColumn
   * classify column 3 text, so each must begin differently from the others.
   */
  static final String lexKits         = lex.getText("kitMgr.kits");
  
  static final String lexInstall      = lex.getText("action.install");
  static final String lexRemove       = lex.getText("action.remove");
  static final String lexDowngradeTo  = lex.getText("action.downgradeTo");
  static final String lexKeepAt       = lex.getText("action.keepAt");
  static final String lexUpgradeTo    = lex.getText("action.upgradeTo");
  static final String lexNotSupported = lex.getText("action.notSupported");
  static final String lexError        = lex.getText("verifier.col.error");
  static final String lexKitRequired  = lex.getText("kitMgr.kitRequired");
  
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////
  
  private void init()
  {
    // -1 means no action cell is hovered; any other value is a row index into getSortedKits.
    mouseOverRow = -1;
  }
  
  /**
   * Builds no tables and no model; only the other constructor creates the widgets that update,
   * commit and isScodeRebuildNeeded use.
   */
  public BKitManager()
  {
    init();
    this.mgrModel = null;
  }
  
  /**
   * Lays out the kit table above the verifier table in a vertical split at 70. The version list is
   * created but not placed in the layout; cellPressed shows it as a popup.
   */
  public BKitManager(KitManagerModel model)
  {
    init();
    this.mgrModel = model;

     kitTable = new BTable(new KitModel());
     kitTable.setController(new KitController());
     kitTable.setCellRenderer(new KitRenderer());

     // The verifier model is kept in a field so that update() can re-run verification on it.
     BTable verifierTable = new BTable(verifierModel = new VerifierModel());
     
     BEdgePane panel = new BEdgePane();
     panel.setCenter(BTitlePane.makePane(lexKits, kitTable, lexKits.toLowerCase()));

     BSplitPane split = new BSplitPane(BOrientation.vertical, 70);
     split.setWidget1(panel);
     split.setWidget2(BTitlePane.makePane(lex.getText("kitMgr.verifier"), verifierTable, lex.getText("kitMgr.errors")));
     
     setCenter(split);
     
     list = new BList();
     list.setController(new VersionListController());
     list.setRenderer(new VersionListRenderer());
     // Selecting an item in the popup list triggers listItemSelected, which is handled by
     // doListItemSelected.
     linkTo(list, BList.actionPerformed, listItemSelected);
     
     // The initial update fills both tables from the model and fires kitModelUpdated once.
     update();
  }

////////////////////////////////////////////////////////////////
// Accessors
////////////////////////////////////////////////////////////////
    
  public final KitDb.KitSummary[] commit()
  {
    return mgrModel.commit();
  }
  
  public final boolean isScodeRebuildNeeded()
  {
    // The answer comes from the action text in column 3, not directly from the model; see
    // KitModel.isScodeRebuildNeeded.
    KitModel km = (KitModel)kitTable.getModel();
    return km.isScodeRebuildNeeded();
  }
  
////////////////////////////////////////////////////////////////
// Updates
////////////////////////////////////////////////////////////////
  
  /**
   * Refreshes the kit and verifier tables from the model
   * and fires kitModelUpdated.
   */
  final void update()
  {
    // The kit table is refreshed first, then the verifier is re-run, and only after both does the
    // topic fire, so listeners see a consistent state.
    kitTable.getModel().updateTable();
    verifierModel.update();
    fireKitModelUpdated(null);
  }
  
////////////////////////////////////////////////////////////////
// List control
////////////////////////////////////////////////////////////////
  
  class VersionListController extends ListController
  {
    /**
     * The selection follows the hovered item, so the item under the mouse is the one
     * doListItemSelected reads when the list fires its action.
     */
    protected void itemEntered(BMouseEvent e, int index)
    {
      getSelection().deselectAll();
      getSelection().select(index);
    }
  }

  /**
   * The kit is looked up through mouseOverRow rather than the list itself. While the popup is
   * open, cellEntered and cellExited leave that field alone, so it still names the row whose
   * action cell opened the popup.
   */
  public final void doListItemSelected()
  {
    Item item = (Item)list.getSelectedItem();
    mgrModel.setDesiredVersion(mgrModel.getSortedKits()[mouseOverRow], item.version.version);
    UiEnv.get().closePopup(list);
    update();
  }
  
  class VersionListRenderer extends ListRenderer
  {
    public void paintItem(Graphics g, ListRenderer.Item item)
    {
      // The icon is drawn at x=4 and centred vertically; the text starts at x=21. Its baseline is
      // centred using the table cell font: for an 18-pixel item, a font height of 12 and an ascent
      // of 10, y = 3 + 10 = 13.
      paintItemBackground(g, item);
      
      double x = 4;
    
      g.drawImage(item.icon, x, (item.height - item.icon.getHeight()) / 2);
      
      String text = getItemText(item);
      x += 17;
      double fontHeight = Theme.table().getCellFont().getHeight();
      double ascent = Theme.table().getCellFont().getAscent();
      double y = (item.height - fontHeight) / 2 + ascent;
      g.setFont(Theme.table().getCellFont());
      g.drawString(text, x, y);
    }
  }
  
  /**
   * Pairs a selectable KitVersion with the label shown for it; toString returns that label.
   */
  class Item
  {
    public String toString() { return text; }
    public Item(KitVersion version, String text) { this.version = version; this.text = text; }
    public KitVersion version;
    public String text;
  }
  
////////////////////////////////////////////////////////////////
// Kit Model
////////////////////////////////////////////////////////////////
  
  class KitModel
    extends TableModel
  {

    public int getRowCount() { return mgrModel.size(); }
    public int getColumnCount() { return cols.length; }
    public String getColumnName(int col) { return cols[col]; }
    
    /**
     * Each row indexes the model's sorted kit names. Column 4, which has a blank header, falls
     * through to an empty string.
     */
    public Object getValueAt(int row, int col)
    {
      String kit = mgrModel.getSortedKits()[row];
      
      String text = null;
      
      switch(col)
      {
        case 0:
          {
            return kit;
          }

        // The installed version is shown, with "(Out of Date)" appended when it is older than the
        // latest local kit. For example, installed 1.0 and latest 1.2 gives "1.0 (Out of Date)".
        case 1:
          {
            Version installed = mgrModel.getInstalledVersion(kit);
            if (installed==null)
              return "";
            
            Version latest = mgrModel.getLatestVersion(kit);
            if (latest==null)
              return installed.toString();
            
            if (installed.compareTo(latest)<0)
              text=installed.toString()+" (Out of Date)";
            else
              text=installed.toString();
            
            return text;
          }
          
        // With no local kit the column shows a lexicon message instead of a version.
        case 2:
          {
            Version latest = mgrModel.getLatestVersion(kit);
            if (latest==null)
              text=lex.getText("latest.noLocalKit");
            else
              text=latest.toString();
            return text;
          }
          
        // Builds the action label. An unsupported kit reads Remove if it is installed and Not
        // Supported otherwise. A kit that is not installed reads Install plus the desired version,
        // or blank when nothing is desired. An installed kit with no desired version reads Remove.
        case 3:
          { 
            if (!mgrModel.isKitSupported(kit))
            {
              Version installed = mgrModel.getInstalledVersion(kit);
              if (installed!=null)
                return lexRemove;
              return lexNotSupported;
            }
            
            Version installed = mgrModel.getInstalledVersion(kit);
            Version desired   = mgrModel.getDesiredVersion(kit);
            if (installed==null)
            {
              if (desired==null)
                return "";
              
              return lexInstall+' '+desired; 
            }
                      
            if (desired==null)
            {
              return lexRemove;
            }
   
            int cmp = desired.compareTo(installed);
            // An equal version whose checksum differs from the installed one is treated as an
            // upgrade. For example, installed 1.2 and desired 1.2 with different checksums gives
            // "Upgrade to 1.2".
            if (cmp==0 && mgrModel.getInstalledChecksum(kit) != mgrModel.getDesiredChecksum(kit))
              cmp=1;
            switch(cmp)
            {
              case 0:
                return lexKeepAt+' '+desired;
  
              case 1:
                return lexUpgradeTo+' '+desired;
  
              case -1:
                return lexDowngradeTo+' '+desired;

              default:
                // Reached if compareTo returns a value other than -1, 0 or 1.
                throw new IllegalStateException("cmp="+cmp);
            }
          }
      }
      
      return "";
    }
    
    /**
     * Returns true as soon as any row's action is install, remove, upgrade or downgrade. Rows that
     * keep their version, have blank text or are not supported are skipped, so an empty table
     * gives false.
     */
    boolean isScodeRebuildNeeded()
    {
      int rows = getRowCount();
      for (int i=0; i<rows; ++i)
      {
        String s = getValueAt(i, 3).toString();
        if (s.startsWith(lexKeepAt))
          continue;
        if (s.equals(""))
          continue;
        if (s.startsWith(lexNotSupported))
          continue;
        
        return true;
      }
      return false;
    }

    private void init()
    {
      // Five columns; the fifth has a blank header and always shows empty text.
      cols = new String[] 
      { 
        lex.getText("col.name"), 
        lex.getText("col.installed"), 
        lex.getText("col.latest"), 
        lex.getText("col.action"),
        ""
      };
    }
    
    KitModel() { init(); }
    
    private String[] cols;
  }

////////////////////////////////////////////////////////////////
// Verifier Model
////////////////////////////////////////////////////////////////
  
  class VerifierModel
    extends TableModel
  {
    /**
     * A single column holds each verify item's message, and every row shows the failure icon.
     */
    public Object getValueAt(int row, int col) { return errors[row].msg; }
    public int getColumnCount() { return 1; }
    public String getColumnName(int col) { return lexError; }
    public BImage getRowIcon(int row) { return verifierErr; }
    public int getRowCount() { return errors.length; }
    /**
     * The selection is cleared before refreshing, since the new error array may be shorter than
     * the old one.
     */
    public void update() { errors = mgrModel.verify(); getTable().getSelection().deselectAll(); updateTable(); }
    ManagerVerifier.VerifyItem[] errors;
  }
  
////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////
  
  class KitController
    extends TableController
  {
    /**
     * Bubble help appears only over the left 18 pixels of the name cell, where the icon sits, and
     * only for kits required by the app.
     */
    protected void cellHover(BMouseEvent e, int row, int col)
    {
      if (col==0)
      {
        String kit = kit(row);
        if (mgrModel.isKitRequiredByApp(kit))
          if (e.getX()<18)
          {
            UiEnv.get().openBubbleHelp(BKitManager.this, e.getX(), e.getY()-2, lexKitRequired);
            isBubbleOpen = true;
          }
      }
    }
    
    /**
     * Any move to another cell closes a bubble that cellHover opened.
     */
    protected void cellMoved(BMouseEvent e, int row, int col)
    {
      if (isBubbleOpen)
      {
        UiEnv.get().closeBubbleHelp();
        isBubbleOpen=false;
      }
    }
    
    /**
     *
     * This method is called whenever the mouse is clicked
     * on top of a table cell. The mouse event (e), and the
     * row and column of the cell are provided. If this cell
     * is a checkbox column and the click location is directly
     * on the checkbox, then the selected state should be
     * toggled
     *
     */
    protected void cellPressed(BMouseEvent e, int row, int col)
    {
      String kit = kit(row);
      // The default handling runs first, so the row is selected before this method acts on the
      // click.
      super.cellPressed(e, row, col);
      
      // A click on the checkbox area toggles the kit. Unsupported kits are ignored, and a required
      // kit that is already installed cannot be unchecked.
      if (col==0 && e.getX() < 18)
      {
        if (!mgrModel.isKitSupported(kit))
          return;
        
        if (mgrModel.isKitRequiredByApp(kit) && mgrModel.getInstalledVersion(kit)!=null)
          return;
        
        Version ver = mgrModel.getDesiredVersion(kit);
        // Unchecked becomes the latest local version, and checked becomes null, meaning remove or
        // do not install. If there is no local kit, the latest version is null and the toggle has
        // no visible effect.
        mgrModel.setDesiredVersion(kit, (ver==null)?mgrModel.getLatestVersion(kit):null);
        update();
      }
      else
      if (col==3)
      {
        // The version popup opens only for supported kits that have a desired version, the same
        // condition under which paintActionColumn draws the hover highlight and the drop triangle.
        if (!mgrModel.isKitSupported(kit))
          return;
        
        if (mgrModel.getDesiredVersion(kit)==null)
          return;
        list.removeAllItems();
        
        Version installed = mgrModel.getInstalledVersion(kit);
        KitVersion[] vers = mgrModel.getAvailableVersions(kit);
        for (int i=0; i<vers.length; ++i)
        {
          KitVersion kv = vers[i];
          String s=null;
          BImage img=null;
          
          // Every list label is relative to the installed version: Install for all versions when
          // nothing is installed, otherwise Upgrade, Downgrade or Keep from compareTo.
          if (installed==null)
          {
            img=kitAdd;
            s=lexInstall;
          }
          else
          {
            switch(kv.version.compareTo(installed))
            {
              case 1: img=kitUpgrade; s=lexUpgradeTo; break;
              case -1: img=kitDowngrade; s=lexDowngradeTo; break;
              case 0: img=kitNoAction; s=lexKeepAt; break;
              default: throw new IllegalStateException();
            }   
          }
          list.addItem(img, new Item(vers[i], s+' '+kv.version));
        }

        BTable t = getTable();
        BScrollBar hbar = t.getHscrollBar();
        BScrollBar vbar = t.getVscrollBar();
        RectGeom rg = t.getCellBounds(row, col);
        // The popup is placed just below the clicked cell and matches its width, corrected for
        // scrolling.
        double x = rg.x;
        double y = rg.y + rg.height;
        double w = t.getCellWidth(col);
        
        if (hbar.isVisible())
        {
          // The horizontal scroll position is subtracted in pixels.
          x -= hbar.getPosition();
        }
        
        if (vbar.isVisible())
        {
          // The vertical scroll position is multiplied by the row height. For example, with
          // 18-pixel rows and a position of 3, the popup moves up by 54.
          y -= rg.height*vbar.getPosition();
        }
        
        // The list's preferred size is computed before opening, so the popup, opened with a height
        // of -1, has a size to use.
        list.computePreferredSize();

        UiEnv.get().openPopup(list, getTable(), x, y, w, -1);
        list.requestFocus();
      }
    }
    
    protected void cellEntered(BMouseEvent e, int row, int col)
    {
      // While the popup is open, hover changes are ignored so that mouseOverRow keeps the row
      // doListItemSelected needs.
      if (UiEnv.get().isPopupOpen(list))
        return;
      
      if (col==3)
      {    
        // The table is repainted so that paintActionColumn draws the hover highlight for the new
        // row.
        mouseOverRow = row;
        getModel().updateTable();
      }
    }
    
    protected void cellExited(BMouseEvent e, int row, int col)
    {
      if (UiEnv.get().isPopupOpen(list))
        return;

      mouseOverRow = -1;
      getModel().updateTable();
    }

    protected BMenu makePopup(TableSubject subject)
    {
      int row = subject.getActiveRow();
      BMenu menu = new BMenu();
      // The details entry appears only when the menu opens on a row; the Commit entry appears only
      // when the system property kitManager.debug is true.
      if (row >= 0)
      {
        String kit = kit(row);
        menu.add(null, new KitDetails(BKitManager.this, kit));
        menu.add(null, new BSeparator());
      }
      
      menu.add(null, new UpgradeToLatest(BKitManager.this));
      menu.add(null, new Reset(BKitManager.this));
      
      if (Boolean.getBoolean("kitManager.debug"))
      {
        menu.add(null, new Commit(BKitManager.this));
      }
      return menu;
    }
    
    String kit(int row)
    {
      return mgrModel.getSortedKits()[row];
    }
   
    private void init()
    {
      isBubbleOpen = false;
    }
    
    KitController() { init(); }
    
    boolean isBubbleOpen;
    
////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////
    
    class KitDetails
      extends Command
    {
      public KitDetails(BWidget widget, String kit)
      {
        super(widget, lex, "kitMgr.details");
        this.kit = kit;
      }
      
      public CommandArtifact doInvoke()
        throws Exception
      {
        // The details pane for the kit's kitset is shown in a scrollable dialog fixed at 500 by
        // 250 pixels.
        BKitDetailsPane pane = new BKitDetailsPane(mgrModel.kitset(kit));
        BBrush bg     = Theme.scrollPane().getControlBackground();
        BScrollPane p = new BScrollPane(new BBorderPane(pane, 10, 10, 5, 10));
        p.setViewportBackground(bg);
        p.setBorderPolicy(BScrollBarPolicy.asNeeded);
        BConstrainedPane cp = new BConstrainedPane(p);
        cp.setFixedSize(500, 250);
        BDialog.message(BKitManager.this, lex.getText("kitMgr.details.label"), cp);
        return null;
      }
    
      final String kit;
    }

    class UpgradeToLatest
      extends Command
    {
      public UpgradeToLatest(BWidget widget)
      {
        super(widget, lex.getText("kitMgr.upgradeAll"));
      }
      
      public BImage getIcon() { return kitUpgrade; }
      
      /**
       * Only kits that are installed and still desired move to their latest local version. Kits
       * not yet installed, or marked for removal, are left as they are.
       */
      public CommandArtifact doInvoke()
        throws Exception
      {
        String[] kits = mgrModel.getSortedKits();
        int len = kits.length;
        for (int i=0; i<len; ++i)
        {
          String kit = kits[i];

          Version installedVer = mgrModel.getInstalledVersion(kit);
          Version desiredVer   = mgrModel.getDesiredVersion(kit);
          if (installedVer == null)
            continue;
          
          if (desiredVer==null)
            continue;
                      
          // If no local kit exists, latestVer is null and the kit keeps its desired version.
          Version latestVer = mgrModel.getLatestVersion(kit);
          if (latestVer != null)
            mgrModel.setDesiredVersion(kit, latestVer);
        }
        update();
        return null;
      }
    }
  
    class Reset 
      extends Command
    {
      public Reset(BWidget w)
      {
        super(w, lex.getText("kitMgr.reset"));
      }
      public BImage getIcon() { return resetImg; }
      public CommandArtifact doInvoke() throws Exception
      {
        // The model reset is followed by a full update, so both tables and listeners reflect the
        // restored state.
        mgrModel.reset();
        update();
        return null;
      }
    }
      
    class Commit
      extends Command
    {
      public Commit(BWidget widget)
      {
        super(widget, "Commit");
      }
      
      public CommandArtifact doInvoke()
        throws Exception
      {
        // Debug-only command that writes each commit summary, with its index, to standard output.
        KitDb.KitSummary[] commits = mgrModel.commit();
        for (int i=0; i<commits.length; ++i)
          System.out.println(i+": "+commits[i]);
        System.out.println();
        return null;
      }
    }
  }
  
////////////////////////////////////////////////////////////////
// Renderer
////////////////////////////////////////////////////////////////
  
  class KitRenderer
    extends TableCellRenderer
  {

    /**
     * Unsupported kits get the grey brushes in every column; all other cells keep the theme
     * defaults.
     */
    public BBrush getBackground(Cell cell)
    {
      String kit = kit(cell);
      if (!mgrModel.isKitSupported(kit))
      {
        return notSupportedBg;
      }
      else
        return super.getBackground(cell);
    }
    
    public BBrush getForeground(Cell cell)
    {
      String kit = kit(cell);
      if (!mgrModel.isKitSupported(kit))
      {
        return notSupportedFg;
      }
      else
        return super.getForeground(cell);
    }
    

    public double getCellHeight()
    {
      // Fixed row height; the popup offset in cellPressed scales the vertical scroll position by
      // this height.
      return 18;
    }
    
    //if we are in col 0 we want to indent the width a little
    public double getPreferredCellWidth(Cell cell)
    {
      // Column 0 adds 20 pixels for the checkbox icon. Column 3 is sized from a sample downgrade
      // label plus 20 pixels for the icon and 22 for the triangle and padding, whatever the
      // current text is.
      double wid = super.getPreferredCellWidth(cell);
      switch(cell.column)
      {
        case 0: 
          wid += 20;
          break;

        case 3:   // need to account for text, icon, and triangle
          wid = super.getFont(cell).width("Downgrade to 10.10.10");
          wid += 20+22;
          break;
      }
      return wid;
    }
    
    public void paintCell(Graphics g, Cell cell)
    {
      if (cell.column == 0)
      {
        paintKitColumn(g, cell);
      }
      else 
      if (cell.column == 3)
      {
        paintActionColumn(g, cell);
      }
      else super.paintCell(g, cell);
    }
    
    void paintKitColumn(Graphics g, Cell cell)
    {
      String kit = kit(cell);
      
      paintCellBackground(g, cell);

      if (mgrModel.isKitSupported(kit))
      {
        Version v = mgrModel.getDesiredVersion(kit);
        
        // The icon is unchecked when nothing is desired, the lock when the kit is required by the
        // app, and checked otherwise. It is centred within the lock icon's width and shifted right
        // by 3.
        BImage image = v==null?unchecked:mgrModel.isKitRequiredByApp(kit)?kitLocked:checked;
        g.drawImage(image, (kitLocked.getWidth()-image.getWidth())/2+3, (cell.height-kitLocked.getHeight())/2);
      }

      double x = kitLocked.getWidth() + 5;
      
      // The graphics context is shifted past the icon column so that the default painter draws the
      // kit name to the right of it.
      g.translate(x, 0);
      
      super.paintCell(g, cell);
    }

    void paintActionColumn(Graphics g, Cell cell)
    {
      String kit = kit(cell);
      Version installed = mgrModel.getInstalledVersion(kit);
      Version desired   = mgrModel.getDesiredVersion(kit);
      
      paintCellBackground(g, cell);

      // The highlight is drawn only on the hovered row and only when a version is desired; the
      // brush then goes back to the foreground for the triangle and text.
      if (cell.row == mouseOverRow && desired!=null)
      {
        g.setBrush(mouseFocusBg);
        g.fillRect(0, 0, cell.width, cell.height);
        g.setBrush(mouseFocusBorder);
        g.strokeRect(0, 0, cell.width-2, cell.height-2);
        g.setBrush(getForeground(cell));
      }
      
      if (desired!=null)
      {
        //triangle
        double x = cell.width - 9;
        double y = (cell.height - 3) / 2;
        g.strokeLine(x, y, x+4, y);
        g.strokeLine(x+1, y+1, x+3, y+1);
        g.strokeLine(x+2, y+2, x+2, y+2);
      }
      
      BImage img = BImage.NULL;
      // The icon is chosen from the same action text that getValueAt produced, so its prefixes
      // must match the lexicon strings used there.
      String text = getCellText(cell);
      if (!mgrModel.isKitSupported(kit))
      {
        img=text.startsWith(lexRemove) ? kitRemove : kitNotSupported;
      }
      else
      if (desired!=null)
      { 
        if (installed==null)
          img=kitAdd;
        else
        if (text.startsWith(lexDowngradeTo))
          img=kitDowngrade;
        else
        if (text.startsWith(lexKeepAt))
          img=kitNoAction;
        else
        if (text.startsWith(lexUpgradeTo))
          img=kitUpgrade;
        else
          throw new IllegalStateException(text);
      } 
      else 
      if (installed!=null)
      {
        img=kitRemove;
      }
      
      // Kits not installed and not desired get no icon, but the text still starts at x=20 so that
      // the column stays aligned.
      if (!img.isNull())
      {
        g.drawImage(img, 3, (cell.height-checked.getHeight()) / 2);
      }
      
      double x = 20;
      BFont font = getFont(cell);
      g.setFont(font);
      // The baseline is centred from the ascent and descent: an 18-pixel cell with ascent 11 and
      // descent 3 gives y = 13.
      g.drawString(text, x, (cell.height+font.getAscent()-font.getDescent())/2);
    }
    
    String kit(Cell cell)
    {
      // The cell's row indexes the model's sorted kit names, matching KitModel and
      // KitController.kit.
      return mgrModel.getSortedKits()[cell.row];
    }

  }
  
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
  
  private final KitManagerModel mgrModel;
  private BTable kitTable;
  private BList list;
  private int mouseOverRow;
  
  private VerifierModel verifierModel;
  
}
