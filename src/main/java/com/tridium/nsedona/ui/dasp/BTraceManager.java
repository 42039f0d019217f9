package com.tridium.nsedona.ui.dasp;

import com.tridium.nsedona.dasp.BDaspTunnel;
import com.tridium.nsedona.dasp.BTraceSettings;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.ToggleCommandGroup;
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
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Viewer for Tunnel Trace settings.
 */
public final class BTraceManager extends BWbComponentView
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE =
    Sys.loadType(BTraceManager.class);

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

/**
 * Load database values into the view widgets.
 */
  protected void doLoadValue(BObject obj, Context c)
    throws Exception
  {
    super.doLoadValue(obj, c);
    BDaspTunnel tunnel = (BDaspTunnel)obj;
    BTraceSettings settings = tunnel.getTraceSettings();

    BGridPane instrGrid = new BGridPane(1);
    instrGrid.add(null, new BLabel(lex.getText("tunnel.traceMgr.instr")));
    instrGrid.setHalign(BHalign.left);

    BGridPane specGrid = new BGridPane(3);
    specGrid.setHalign(BHalign.left);
    specGrid.setColumnGap(10);

    boolean isNone = settings.isTypeNone();
    boolean isAll = settings.isTypeAll();
    boolean isCustom = settings.isTypeCustom();

    // Each toggle joins filterGroup in its constructor, so the three buttons act as one exclusive
    // choice initialised from the stored settings.
    specGrid.add(null, new BRadioButton(new FilterToggle("None", noneFilter, isNone)));
    specGrid.add(null, new BRadioButton(new FilterToggle("All", allFilter, isAll)));
    specGrid.add(null, new BRadioButton(new FilterToggle("Custom", customFilter, isCustom)));

    instrGrid.add(null, specGrid);
    BBorderPane traceSpecGB = new BBorderPane(instrGrid, lex.getText("tunnel.traceMgr.trace"));

    BEdgePane center = new BEdgePane();
    center.setTop(new BBorderPane(traceSpecGB, 5, 5, 5, 5));

    filters = new BEdgePane();
    sessionTable = buildSessionTable(tunnel, settings);
    BBorderPane activeSessionsGB = new BBorderPane(sessionTable, lex.getText("tunnel.traceMgr.filterCurrent"));
    filters.setTop(activeSessionsGB);
    center.setCenter(new BBorderPane(filters, 5, 5, 5, 5));
    // The session table is built for every mode but shown only while Custom is the stored mode;
    // the toggles flip visibility later.
    filters.setVisible(isCustom);

    BFlowPane save = new BFlowPane();
    save.setAlign(BHalign.center);
    save.add(null, new BButton(getWbShell().getRefreshCommand()));
    save.add(null, new BButton(getWbShell().getSaveCommand()));

    BEdgePane content = new BEdgePane();
    content.setCenter(new BBorderPane(center, BBorder.inset, BInsets.make(0, 5, 5, 5)));
    content.setBottom(new BBorderPane(save, 5, 5, 0, 5));
    setContent(content);
  }

/**
 * Save this view.
 * Write the new settings into the tunnel's property.
 */
  protected BObject doSaveValue(BObject obj, Context c)
    throws CannotSaveException, Exception
  {
    BDaspTunnel tunnel = (BDaspTunnel)obj;
    if (filterSelection == noneFilter)
    {
      tunnel.setTraceSettings(BTraceSettings.NONE);
    }
    else if (filterSelection == allFilter)
    {
      tunnel.setTraceSettings(BTraceSettings.ALL);
    }
    else
    {
      SessionModel model = (SessionModel)sessionTable.getModel();
      // commit also marks every session's desired state as current, so after save the row icons
      // show no pending changes.
      int[] tunnelIds = model.commit();
      tunnel.setTraceSettings(BTraceSettings.make(tunnelIds));
      // Repaints the rows so gold pending icons turn gray or green to match the committed state.
      model.updateTable();
    }
    return tunnel;
  }

////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  /**
   * Toggle command that selects the filter type.
   */
  class FilterToggle extends ToggleCommand
  {
    public FilterToggle(String name, int type, boolean enabled)
    {
      super(BTraceManager.this, name);
      filterType = type;
      // Registration with the group happens before setSelected, so the initial selection is
      // tracked by the group.
      filterGroup.add(this);
      setSelected(enabled);
      if (enabled) filterSelection = type;
    }

    /**
     * Handle the toggle button click
     * @return null
     */
    public CommandArtifact doInvoke()
      throws Exception
    {
      filterSelection = filterType;
      // Any mode change marks the view modified even if the same mode is chosen again.
      BTraceManager.this.setModified();
      // filters is null until the first load builds it, so a toggle fired earlier must not touch
      // it.
      if (filters != null)
        filters.setVisible(filterType == customFilter);
      return null;
    }

    final int filterType;
  }

/**
 * Format a table to display the set of open Dasp sessions
 * for the currently selected device.
 * Checking a box subscribes records for viewing.
 *
 * @param tunnel the device in question
 * @return a table of active tunnels
 */
  private final BTable buildSessionTable(BDaspTunnel tunnel, BTraceSettings settings)
  {
    BVector command = new BVector();
    command.add("op", BString.make("listSessions"));

    // The device reply is expected to be a BVector of per-session vectors; any other result fails
    // this cast.
    BVector response = (BVector)tunnel.fwAction(command);
    BTable table = new BTable(new SessionModel(response, settings));
    table.setController(new SessionController());
    table.setCellRenderer(new SessionRenderer());
    // Table edits feed the editor's modified flag so the Save command becomes enabled.
    linkTo(table, BTable.tableModified, BWbEditor.setModified);
    return table;
  }

  /**
   * Contain the fields that represent the properties of an active dasp session.
   */
  class TunnelSession
  {
    public TunnelSession(BVector input, BTraceSettings settings)
    {
      tunnelId = input.getInt(input.getProperty("id"));
      clientAddr = input.getString(input.getProperty("c"));
      serverAddr = input.getString(input.getProperty("s"));
      // Desired and current start equal, so a freshly loaded row shows no pending change.
      isTraceDesired = isCurrentlyTraced = settings.isTunnelIdTraced(tunnelId);
    }

    final int tunnelId;
    final String clientAddr;
    final String serverAddr;
    boolean isTraceDesired;
    boolean isCurrentlyTraced;
  }

  /**
   * Adapter containing columns for Client and Server Addresses
   * and Tunnel Id for an active dasp session.  The first column
   * of each row is a toggle that subscribes the Dasp record.
   *
   */
  class SessionModel extends TableModel
  {
/**
 * Build one row for each session in the device's response.
 *
 * @param input the session output vector from the device
 * @param settings the current trace settings of the tunnel
 */
    public SessionModel(BVector input, BTraceSettings settings)
    {
      // Only the count of BVector children is used; rows are then fetched by the names s0, s1 and
      // so on, so the device must number them contiguously from zero.
      int count = input.getChildren(BVector.class).length;
      sessions = new TunnelSession[count];
      for (int i = 0; i < count; i++)
      {
        BVector vector = (BVector)input.get("s" + i);
        sessions[i] = new TunnelSession(vector, settings);
      }
    }

    /**
     * @return the size of the sessions array.
     */
    public int getRowCount()
    {
      return sessions.length;
    }

    /**
     * @return 3
     */
    public int getColumnCount()
    {
      return 3;
    }

    /**
     * Display a name header for the requested column.
     * @param column the column header requested
     */
    public String getColumnName(int column)
    {
      switch(column)
      {
        case 0: return "Client Address";
        case 1: return "Server Address";
        case 2: return "Tunnel Session Id";
        default: return "";
      }
    }

    /**
     * Display a value for the requested row and column.
     * @param row the row requested
     * @param column the column requested
     */
    public Object getValueAt(int row, int column)
    {
      switch(column)
      {
        case 0: return sessions[row].clientAddr;
        case 1: return sessions[row].serverAddr;
        // The id is shown in hexadecimal, for example 26 appears as 1a.
        case 2: return Integer.toHexString(sessions[row].tunnelId);
        default: return null;
      }
    }

    /**
     * Draw the rectangle or circle image that indicates the subscription
     * state of the dasp record.
     * @param row the row requested
     */
    public BImage getRowIcon(int row)
    {
      TunnelSession ts = sessions[row];
      // Circles mean traced and rectangles untraced; gold marks a row whose desired state differs
      // from the committed one.
      if (ts.isCurrentlyTraced)
        return ts.isTraceDesired ? onCurrent : offPending;
      else
        return ts.isTraceDesired ? onPending : offCurrent;
    }

    /**
     * Save this set of tunnels that are checked active, for persisting in the
     * Trace property on the device.
     */
    public int[] commit()
    {
      Array tunnelIds = new Array(Integer.class);
      for(int row = 0; row < sessions.length; row++)
      {
        if (sessions[row].isTraceDesired)
        {
          tunnelIds.add(new Integer(sessions[row].tunnelId));
        }
        sessions[row].isCurrentlyTraced = sessions[row].isTraceDesired;
      }
      int[] ids = new int[tunnelIds.size()];
      for(int row = 0; row < tunnelIds.size(); row++)
      {
        ids[row] = ((Integer)tunnelIds.get(row)).intValue();
      }
      return ids;
    }

    TunnelSession sessions[];
  }

  /**
   * Tell the session table model to update each time the first column
   * on a row is left-clicked.
   *
   */
  class SessionController extends TableController
  {
    protected void cellReleased(BMouseEvent e, int row, int col)
    {
      super.cellReleased(e, row, col);
      // Only a left-button release on the first column toggles the row; other clicks just select.
      if (e.isButton1Down() && col == 0)
      {
        SessionModel model = (SessionModel)getModel();
        model.sessions[row].isTraceDesired = !model.sessions[row].isTraceDesired;
        model.updateTable();
      }
    }
  }

  /**
   * Override when/how the row is highlighted when the mouse is clicked.
   *
   */
  class SessionRenderer extends TableCellRenderer
  {
    /**
     * Do not highlight if selected.
     */
    public BBrush getSelectionBackground(Cell cell)
    {
      return null;
    }

    /**
     * Use the same foreground brush regardless of selection.
     */
    public BBrush getSelectionForeground(Cell cell)
    {
      return getForeground(cell);
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  int filterSelection = noneFilter;
  BTable sessionTable;
  BEdgePane filters;
  ToggleCommandGroup filterGroup = new ToggleCommandGroup();

  private static final Lexicon lex = Lexicon.make(BTraceManager.class);
  private static final BImage offCurrent = BImage.make(BIcon.std("shapes/rectGray.png"));
  private static final BImage offPending = BImage.make(BIcon.std("shapes/rectGold.png"));
  private static final BImage onCurrent = BImage.make(BIcon.std("shapes/circleGreen.png"));
  private static final BImage onPending = BImage.make(BIcon.std("shapes/circleGold.png"));

  static final int noneFilter = 0;
  static final int allFilter = 1;
  static final int customFilter = 2;

}
