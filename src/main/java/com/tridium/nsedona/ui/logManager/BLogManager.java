/*
 * Workbench view that lists every child of a Sedona log manager component whose type is
 * logManager::LogCfg, one table row per log. The row shows the log's name, its current level, and
 * one click-to-select column per level from Trace down to None. A mouse release on a level cell
 * goes through Controller to LogModel.setNewLogLevel, which records a pending newLevel; Renderer
 * paints the selected level gold while it differs from origLevel and green once they match. Table
 * modifications mark the view modified, and saving writes each changed level to its component's
 * logLevel slot before the normal save.
 */
package com.tridium.nsedona.ui.logManager;

import com.tridium.nsedona.sys.BSedonaComponent;

import java.util.Arrays;
import java.util.Comparator;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.Graphics;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.view.BWbComponentView;

/**
 * BLogManager is the main driver for the Log Manager UI.
 * 
 */
public final class BLogManager extends BWbComponentView
{
  @Override protected final void doLoadValue(BObject value, Context cx) throws Exception
  {
    super.doLoadValue(value, cx);
    // logMgr must be set before the LogModel is built, because LogModel.load walks logMgr's
    // children.
    this.logMgr = (BSedonaComponent)value;
    logMgr.lease(2);

    model = new LogModel();
    BTable table = new BTable(model);
    table.setController(new Controller());
    table.setCellRenderer(new Renderer());
    table.setMultipleSelection(false);
    // Column 0 is the only column sortModel accepts; any other would throw.
    table.sortByColumn(0, true);

    BTitlePane tPane = BTitlePane.makePane("Log Manager", table, "log(s)");
    BFlowPane buttonPane = new BFlowPane();
    buttonPane.add(null, new BButton(getWbShell().getSaveCommand()));
    buttonPane.setAlign(BHalign.center);
    BEdgePane content = new BEdgePane();
    content.setCenter(tPane);
    content.setBottom(new BBorderPane(buttonPane, BInsets.make(5, 0.0, 0.0, 0.0)));
    setContent(content);

    // Edits that fire tableModified flag the view as having unsaved changes, so the save command
    // covers them.
    linkTo(table, BTable.tableModified, BWbEditor.setModified);
  }

  @Override protected final BObject doSaveValue(BObject oldValue, Context cx)
    throws CannotSaveException, Exception
  {
    // Levels are pushed to the components before the base class save runs.
    model.save();
    return super.doSaveValue(oldValue, cx);
  }

////////////////////////////////////////////////////////////////
// Log
////////////////////////////////////////////////////////////////

  class Log
  {
    /**
     * Compares ordinals only, so clicking away and back to the original level counts as unchanged.
     */
    public boolean changed()
    {
      boolean ret = false;
      if (origLevel.getOrdinal() != newLevel.getOrdinal())
        ret = true;

      return ret;
    }

    public String toString()
    {
      return name + ": " + origLevel.toString() + " -> " + newLevel.toString();
    }

    BSedonaComponent log;
    String name;
    BDynamicEnum origLevel;
    BDynamicEnum newLevel;
  }

////////////////////////////////////////////////////////////////
// LogModel
////////////////////////////////////////////////////////////////

  class LogModel extends TableModel
  {
    public int getColumnCount() { return cols.length; }

    public String getColumnName(int col) { return cols[col]; }

    public int getRowCount() { return logs.length; }

    public Object getSubject(int row) { return logs[row]; }

    /**
     * Level columns 2 to 6 match ordinals 4 to 0, i.e. ordinal = 6 - col; column 7 and any other
     * column fall through to an empty string.
     */
    public Object getValueAt(int row, int col)
    {
      Log l = logs[row];
      switch(col)
      {
        case 0:
          return l.name;

        case 1:
          return l.origLevel.getTag();

        case 2:
          return l.newLevel.getOrdinal() == 4 ? "X" : "";

        case 3:
          return l.newLevel.getOrdinal() == 3 ? "X" : "";

        case 4:
          return l.newLevel.getOrdinal() == 2 ? "X" : "";

        case 5:
          return l.newLevel.getOrdinal() == 1 ? "X" : "";

        case 6:
          return l.newLevel.getOrdinal() == 0 ? "X" : "";
      }
      return "";
    }

    public boolean isColumnSortable(int col)
    {
      boolean ret = false;
      if (col == 0)  // only the log name column is sortable
        ret = true;

      return ret;
    }

    /**
     * Sorts the logs array in place by name; descending simply negates the comparison.
     */
    public void sortByColumn(final int col, final boolean ascending)
    {
      if (col != 0)
        throw new IllegalStateException();

      Arrays.sort(logs, new Comparator()
      {
        public final int compare(final Object a, final Object b)
        {
          int ret = ((Log)a).name.compareTo(((Log)b).name);
          return ascending ? ret : -ret;
        }
      });
    }
    
    /**
     * True for columns 2 through 6; cols.length - 1 is 7, which excludes the trailing blank
     * column.
     */
    public boolean isLogLevelColumn(int col)
    {
      boolean ret = false;
      if (col >= 2 && col < (cols.length-1))
        ret = true;
      
      return ret;
    }
    
    /**
     * A click on the already-marked column does nothing; otherwise col 5 ("Error") yields ordinal
     * 6 - 5 = 1, keeping the log's enum range.
     */
    public void setNewLogLevel(int row, int col)
    {
      if (isLogLevelColumn(col))
      {
        String value = (String)getValueAt(row,col);
        if (!value.equals("X"))
        {
          // level columns run from trace (ordinal 4) down to none (ordinal 0)
          logs[row].newLevel = BDynamicEnum.make(6 - col, logs[row].newLevel.getRange());
          updateTable();
        }
      }
    }
    
    public void save()
    {
      for (int i = 0; i < logs.length; i++)
      {
        Log log = logs[i];
        if (log.changed())
        {
          // origLevel is updated first so changed() turns false and the renderer switches from
          // gold to green.
          log.origLevel = log.newLevel;
          log.log.set("logLevel", log.newLevel);
        }
      }
    }

    void load()
    {
      Array arr = new Array(Log.class);

      for(BSedonaComponent l : (BSedonaComponent[])logMgr.getChildren(BSedonaComponent.class))
      {
        // Only LogCfg children become rows; any other child is ignored.
        if (!l.s().type.qname.equals("logManager::LogCfg"))
          continue;

        l.lease();
        Log log = new Log();
        log.log = l;
        log.name = l.getString(l.getProperty("logName"));
        Property prop = l.getProperty("logLevel");
        // The range facet supplies the tags used for the "Level" column and is carried into every
        // new level.
        BEnumRange range = (BEnumRange)l.getSlotFacets(prop).get("range");

        // Both fields start as the same instance; setNewLogLevel replaces newLevel instead of
        // changing it, so origLevel keeps the saved value.
        log.newLevel = log.origLevel = BDynamicEnum.make(((BDynamicEnum)l.get(prop)).getOrdinal(), range);
        arr.add(log);
      }

      // trim returns an array sized to the logs actually found.
      logs = (Log[])arr.trim();
    }

////////////////////////////////////////////////////////////////
// Attribute
////////////////////////////////////////////////////////////////

    private final void initFields()
    {
      // Eight columns: name, current level, five level columns, and an unlabeled last column that
      // isLogLevelColumn excludes.
      cols = new String[]{lexLog, lexLevel, "Trace", "Message", "Warning", "Error", "None", ""};
    }

    public LogModel() { initFields(); load(); }

    String[] cols;
    Log[] logs;
  }

////////////////////////////////////////////////////////////////
// Renderer
////////////////////////////////////////////////////////////////

  class Renderer extends TableCellRenderer
  {
    /**
     * No selection background, and the foreground matches the normal one, so a selected row looks
     * unselected.
     */
    public BBrush getSelectionBackground(Cell c)
    {
      return null;
    }

    public BBrush getSelectionForeground(Cell c)
    {
      return getForeground(c);
    }
    
    /**
     * Name and current-level columns size to content; every other column is a fixed 20 wide.
     */
    public double getPreferredCellWidth(Cell cell)
    {
      if (cell.column < 2)
        return super.getPreferredCellWidth(cell);
      else
        return 20;
    }

    public void paintCell(Graphics g, Cell cell)
    {
      if (!owner.model.isLogLevelColumn(cell.column))  // not a level column, default painting
      {
        super.paintCell(g, cell);
        return;
      }

      // level columns get only the background plus a status icon
      paintCellBackground(g,cell);

      BImage drawMe;
      BIcon icon = empty;

      String value = (String)owner.model.getValueAt(cell.row,cell.column);

      if (value.equals("X"))
      {
        // selected level: gold if it differs from the current level (pending save),
        // else green
        Log log = (Log)owner.model.getSubject(cell.row);
        icon = log.changed() ? pending : current;
      }
      drawMe = BImage.make(icon);

      // Centered horizontally by the image width, vertically by the 16-unit icon height.
      g.drawImage(drawMe, (cell.width-drawMe.getWidth())/2, ((cell.height-16.0)/2));  // 16 = hard-coded icon size

    }

    final BLogManager owner = BLogManager.this;
  }

////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////
  class Controller extends TableController
  {
    /**
     * Runs the default release handling first, then applies the level click; setNewLogLevel
     * ignores non-level columns.
     */
    protected void cellReleased(BMouseEvent e, int row, int col)
    {
      super.cellReleased(e,row,col);
      owner.model.setNewLogLevel(row,col);
    }

    final BLogManager owner = BLogManager.this;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BLogManager.class);
  public final Type getType() { return TYPE; }

  /**
   * Dash for unselected levels, gold for a pending change, green for the level matching origLevel.
   */
  private static final BIcon empty = BIcon.std("subtract.png");
  private static final BIcon pending = BIcon.std("shapes/circleGold.png");
  private static final BIcon current = BIcon.std("shapes/circleGreen.png");

  private static final Lexicon lex = Lexicon.make(BLogManager.class);
  private static final String lexLog = lex.getText("logMgr.log");
  private static final String lexLevel = lex.getText("logMgr.level");

  BSedonaComponent logMgr;
  LogModel model;

}
