/*
 * Workbench view for a daemon session that shows two filterable file tables side by side, the
 * local Sedona environment on the left and the remote platform's on the right, with two transfer
 * buttons between them. The constructor builds the layout with empty buttons and an empty remote
 * label. doLoadSession then loads each table with its file space and the other table, sets the
 * remote label from the session address, and binds toRemote to the local table's transfer command
 * and toLocal to the remote table's. Typing in a table's filter field re-filters that table on
 * each change.
 */
package com.tridium.nsedona.ui.daemon;

import com.tridium.platDaemon.ui.BDaemonSessionView;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.ui.util.AsyncGroup;
import com.tridium.platform.ui.util.BIBeamPane;
import com.tridium.platform.ui.util.CommandBindings;

import javax.baja.gx.BImage;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.TextModel;
import javax.baja.util.Lexicon;

/// Sedona Environment Manager
/**
 * BSedonaEnvManager provides a basic file manager for transferring
 * files between the local Sedona environment and the remote
 * platform's Sedona environment.
 */
public class BSedonaEnvManager
  extends BDaemonSessionView
  implements CommandBindings.Support
{ 
  public static final Type TYPE = Sys.loadType(BSedonaEnvManager.class);
  public Type getType() { return TYPE; }

  private static final Lexicon lex = Lexicon.make(BSedonaEnvManager.class);
  
  /**
   * Required by CommandBindings.Support; the body is empty, so calls have no effect.
   */
  public void setBoundCommandEnabled(Command command, boolean enabled)
  {
  }
  
  /**
   * Stacks the header label and filter row on top, the table in the center, and the table's own
   * command toolbar centered at the bottom.
   */
  private final BWidget makeEnvWidget(final BEnvTable table, BLabel header)
  {
    BEdgePane out    = new BEdgePane();
    BImage    img    = BImage.make(BIcon.std("filter.png"));
    final BTextField field  = new BTextField("", 4);  
    // A custom text model filters the table on every text change, passing the trimmed text, so
    // surrounding spaces do not affect the filter.
    field.setModel(
      new TextModel()
      {
        protected final void textModified()
        {
          super.textModified();
          table.filter(getText().trim());
        }
      }
    );
    
    BToolBar toolbar = new BToolBar();
    // The clear command empties the filter field.
    toolbar.add(null,
      new Command(this, lex, "sedona.envmgr.clearFilter")
      {
        public final CommandArtifact doInvoke() throws Exception
        {
          field.setText("");
          return null;
        }
      }
    );
    
    BGridPane filterRow = new BGridPane(3);
    // The middle column, holding the text field, takes the extra width between the icon and the
    // clear button.
    filterRow.setStretchColumn(1);
    filterRow.setColumnAlign(BHalign.fill);
    filterRow.add(null, 
      new BBorderPane(
        new BLabel(img), 0, 4, 0, 0));
    filterRow.add(null, field);
    filterRow.add(null, toolbar);

    BGridPane labelRow = new BGridPane(1);
    labelRow.setHalign(BHalign.left);
    labelRow.add(null, header);
    
    BEdgePane headerPane = new BEdgePane();
    headerPane.setTop(labelRow);
    headerPane.setCenter(
      new BBorderPane(filterRow, 5, 0, 0, 0));
    
    out.setTop(headerPane);
    out.setCenter(new BBorderPane(table, 5, 0, 5, 0));

    BToolBar tools = table.getCommandToolbar();
    BFlowPane tb = new BFlowPane();
    tb.setAlign(BHalign.center);
    tb.add("commands", tools);
    out.setBottom(new BBorderPane(tb, 5, 0, 5, 0));
      
    return out;
  }
  
  /**
   * Initializes file system table nodes.
   */
  protected void doLoadSession(BDaemonSession ss, Context cx)
  {
    remoteLabel.setText("Sedona Environment on '" 
      + ss.getRemoteAddressString() + '\'');
    // Each table is loaded with the other table as its partner; the transfer commands are fetched
    // only after both loads.
    localEnv.load(UnifiedFileSpace.makeLocal(ss), remoteEnv);
    remoteEnv.load(UnifiedFileSpace.makeDaemon(ss), localEnv);
    toRemote.setCommand(localEnv.getTransferCommand(), false, true);
    toLocal.setCommand(remoteEnv.getTransferCommand(), false, true);
  }
  
//////////////////////////////////////////////////////////////////////////
// Constructor
//////////////////////////////////////////////////////////////////////////
  
  public BSedonaEnvManager()
  {
    new AsyncGroup();
    final BLabel localLabel = new BLabel(
      BImage.make(BIcon.std("computer.png")),
        "Local Sedona Environment");
    
    // Both tables are created here but stay empty until doLoadSession supplies a session.
    localEnv = new BEnvTable(this);
    remoteEnv = new BEnvTable(this);
    
    // The remote label has an icon but no text until doLoadSession sets it from the session
    // address.
    remoteLabel = new BLabel(
      BImage.make(BIcon.std("platform.png")), "");
    
    BIBeamPane ibeam = new BIBeamPane();
    ibeam.setLeft(makeEnvWidget(localEnv, localLabel));
    ibeam.setRight(makeEnvWidget(remoteEnv, remoteLabel));
    BGridPane center = new BGridPane(1);
    center.setColumnAlign(BHalign.fill);
    // Both buttons start without commands; doLoadSession binds them, with toRemote above toLocal
    // in the center column.
    center.add(null, toRemote = new BButton());
    center.add(null, toLocal = new BButton());
    BBorderPane cp = new BBorderPane(center, 0, 5, 0, 5);
    ibeam.setCenter(cp);
    
    setContent(ibeam);
  }
     
  protected final BEnvTable localEnv;
  protected final BEnvTable remoteEnv;
  private BLabel    remoteLabel;
  
 
  BButton toRemote, toLocal; 
}
