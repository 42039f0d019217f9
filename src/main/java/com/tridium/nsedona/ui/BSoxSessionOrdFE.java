/*
 * Edits a session ord as host, port and optional tunnel route, adding a port field and a route
 * field to the host editor it extends. doLoadValue fills port and route from the first sox query
 * after the host part of the ord and switches the scheme drop-down to the tunnel entry when a
 * route is present. doSaveValue rebuilds the ord from the host text, a sox port segment only when
 * the port is not the default, and a route only for the tunnel scheme. Drop-down changes reset
 * port and route and show the route row only for the tunnel scheme. The portEditableOnReadonly
 * flag keeps port and route editable after the host is locked read-only.
 */
package com.tridium.nsedona.ui;

import com.tridium.nsedona.sox.BSoxScheme;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.ord.BHostOrdFE;

import javax.baja.gx.BFont;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.util.UiLexicon;

public class BSoxSessionOrdFE
  extends BHostOrdFE
{
  public static final Type TYPE = Sys.loadType(BSoxSessionOrdFE.class);
  public Type getType() { return TYPE; }
  
///////////////////////////////////////////////////////////////
// Field Editor
///////////////////////////////////////////////////////////////
  
  public void showIpOnly()
  {
    // Index 0 is the plain IP scheme from buildHostSchemes; the flag is set before setReadonly so
    // that doSetReadonly keeps port and route editable while the host is locked.
    dropDown.setSelectedIndex(0);
    portEditableOnReadonly = true;
    setReadonly(true);
  }    // showIpOnly

  public void showTunnelOnly()
  {
    // Same as showIpOnly, but selects the tunnel entry, which buildHostSchemes places at index 1.
    dropDown.setSelectedIndex(TunnelSchemeIdx);
    portEditableOnReadonly = true;
    setReadonly(true);
  }    // showTunnelOnly
  
///////////////////////////////////////////////////////////////
// Hooks
///////////////////////////////////////////////////////////////

  protected BWidget buildContent()
  {
    // build the same content as base class then
    // add the port and tunnel fields around it
    BWidget hostContent = super.buildContent();

    UiLexicon lexicon = UiLexicon.bajaui();
    BFont boldFont = Theme.widget().getBoldText();

    bodyField.setVisibleColumns(30);
    // The port field starts at the default port, so an ord with no sox query saves without a port
    // segment.
    port = new BTextField(Integer.toString(BSoxScheme.DEFAULT_PORT), 6);
    // Edits to port or route mark the editor modified, and pressing Enter in either fires
    // actionPerformed.
    linkTo(port, BTextField.textModified, setModified);
    linkTo(port, BTextField.actionPerformed, actionPerformed);

    // Two-column grid of label and field per row; the blank label below fills the first cell of
    // the third row, so the nested tunnel grid lands in the field column.
    BGridPane content = new BGridPane(2);
    content.add(null, new BLabel(lexicon.getText("auth.host"), boldFont));
    content.add(null, hostContent);
    content.add(null, new BLabel(lexicon.getText("auth.port"), boldFont));
    content.add(null, port);
    content.add(null, new BLabel(" ")); // padding
    
    // Label and route field share one cell in a nested grid; both are kept in fields so their
    // visibility can be toggled later.
    BGridPane tunnel = new BGridPane(2);
    tunnelLabel = new BLabel(lexicon.getText("auth.tunnel"), boldFont);
    tunnel.add(null, tunnelLabel);
    cnxTunnelPath = new BTextField("", 40);
    linkTo(cnxTunnelPath, BTextField.textModified, setModified);
    linkTo(cnxTunnelPath, BTextField.actionPerformed, actionPerformed);
    tunnel.add(null, cnxTunnelPath);
    
    content.add(null, tunnel);
    
    return content;
  }

  protected HostScheme[] buildHostSchemes()
  {
    // Array order fixes the drop-down indices: 0 is plain IP and 1 is the tunnel scheme, matching
    // TunnelSchemeIdx.
    HostScheme[] out = new HostScheme[2];
    out[0] = new IpScheme();
    out[1] = new SoxTunnelScheme();
    return out;
  }

  /**
   * No history menu controller is provided.
   */
  protected BAbstractButton.MenuController getHistoryMenuController()
  {
    return null;
  }

  protected void doSetReadonly(boolean readonly)
  {
    super.doSetReadonly(readonly);
    // Once portEditableOnReadonly is true, port, tunnel label and route stay editable even when
    // readonly is true; with the flag false they follow readonly.
    port.setEditable(portEditableOnReadonly || !readonly);
    tunnelLabel.setEnabled(portEditableOnReadonly || !readonly);
    cnxTunnelPath.setEditable(portEditableOnReadonly || !readonly);
  }

  /**
   * Set fill/readonly status of the text fields.
   */
  protected void doLoadValue(BObject value, Context cx)
  {
    super.doLoadValue(value, cx);
    BOrd ord = (BOrd)value;

    // parse the ord
    String cnxPortText = Integer.toString(BSoxScheme.DEFAULT_PORT);
    // Defaults used when the ord is null, is the null ord, or holds no sox query: the default port
    // and an empty route.
    String cnxRouteText = "";
    if (ord != null && !ord.isNull()) {
      OrdQuery[] parts = ord.parse();
      // Starts at 1 to skip the host part; the break below means only the first sox query is read.
      for (int i = 1; i < parts.length; i++) {
        if (parts[i] instanceof BSoxScheme.SoxQuery) {
          BSoxScheme.SoxQuery query = (BSoxScheme.SoxQuery)parts[i];
          cnxPortText = Integer.toString(query.getPort());
          // deal with tunnel route
          BSoxScheme.RouteSpec[] routes;
          // A query without routes leaves the route empty, which keeps the tunnel row hidden
          // below.
          if ((routes = query.getRoutes()) != null) {
            cnxRouteText = BSoxScheme.RouteSpec.joinRoutes(routes);
          }
          break;
        }
      }
    }
    // set text controls
    port.setText(cnxPortText);
    cnxTunnelPath.setText(cnxRouteText);
    boolean enableRoute = false;
    // A non-empty route is what marks a loaded ord as a tunnel session.
    if (cnxRouteText.length() > 0) {
      enableRoute = true;
    }
    
    if (enableRoute)
    {
      dropDown.setSelectedIndex(TunnelSchemeIdx);
    }
    
    tunnelLabel.setVisible(enableRoute);
    cnxTunnelPath.setVisible(enableRoute);
    // Relayout is needed so the grid picks up the changed visibility.
    tunnelLabel.relayout();
    cnxTunnelPath.relayout();

    // unless selected from the MRU list, lock to the existing host
    boolean isMruSelection = cx.getFacet("MruControllerSelect") != null;
    // An empty host leaves the editor editable for entering a new session; a non-empty one is
    // locked, with port and route left editable by the flag.
    if (!isMruSelection && bodyField != null &&
      bodyField.getText() != null &&
      bodyField.getText().length() != 0) {

      portEditableOnReadonly = true;
      setReadonly(true);
    }
  }

  protected BObject doSaveValue(BObject obj, Context cx)
  {
    // build new ord from current buffers
    StringBuffer buf = new StringBuffer();
    // The body becomes "host[|sox:port][/route]", later prefixed with the scheme name.
    buf.append(bodyField.getText());

    boolean rhsStarted = false;

    String cnxPortText = port.getText();
    // Non-numeric port text makes parseInt throw NumberFormatException; a port equal to the
    // default adds no segment.
    if (Integer.parseInt(cnxPortText) != BSoxScheme.DEFAULT_PORT) {
      buf.append("|sox:");
      rhsStarted = true;
      buf.append(cnxPortText);
    }

    // Only the tunnel scheme contributes a route, and an empty route adds nothing.
    HostScheme scheme = (HostScheme)dropDown.getSelectedItem();
    if (scheme instanceof SoxTunnelScheme)
    {
      String path = cnxTunnelPath.getText();
      if (path != null && path.length() > 0) {
        if (!path.startsWith("/"))
          path = '/' + path;
        if (!rhsStarted) {
          buf.append("|sox:");
        }
        buf.append(path);
      }
    }
    
    // The tunnel scheme's scheme name is "ip", so tunnel ords also start with "ip:".
    BOrd out = BOrd.make(scheme.scheme + ":" + buf.toString());
    if (getAutoSaveHistory()) saveHistory(out);
    return out;
  }
  
  public void doDropDownModified()
  {
    // The host text is saved before the base handler runs and restored after, so switching schemes
    // keeps the address while port and route return to defaults.
    String addrStr = bodyField.getText();
    super.doDropDownModified();
    bodyField.setText(addrStr);
    
    port.setText(Integer.toString(BSoxScheme.DEFAULT_PORT));
    cnxTunnelPath.setText("");

    // The route row is shown only while the tunnel scheme is selected.
    boolean isSoxTunnel = dropDown.getSelectedItem() instanceof SoxTunnelScheme;

    tunnelLabel.setVisible(isSoxTunnel);
    cnxTunnelPath.setVisible(isSoxTunnel);
    
    tunnelLabel.relayout();
    cnxTunnelPath.relayout();
}

  
///////////////////////////////////////////////////////////////
// Attributes
///////////////////////////////////////////////////////////////

  /** Use tunnel to index in dropdown list. */
  private final static int TunnelSchemeIdx = 1;

  // Set by buildContent, which runs in the base constructor, so they carry no initializers.
  BTextField port;
  BLabel tunnelLabel;
  BTextField cnxTunnelPath;
  /**
   * Set to true by showIpOnly, showTunnelOnly and doLoadValue and never reset to false in this
   * class.
   */
  boolean portEditableOnReadonly;

////////////////////////////////////////////////////////////////
// Host Schemes
////////////////////////////////////////////////////////////////

  public static final class SoxTunnelScheme
    extends IpScheme
  {
    /**
     * Uses the same "ip" scheme name as plain IP and differs only by display name and class, which
     * the instanceof checks above use to tell the two apart.
     */
    public SoxTunnelScheme() { scheme = "ip"; displayName = "Tunnel (IP)"; }
  }
}
