/*
 * Represents one SOX connection, keyed by host, port and optional routes, as a nav node under its
 * host, and also serves as that connection's authentication realm. make() returns the existing
 * child with the derived name or creates and registers a new one. connect() builds a SoxClient
 * from the stored credentials, connects it, loads the nav subspaces and reads the app name,
 * disconnecting again if the subspaces fail. The session listens to its client, so a closed client
 * makes soxClientClosed drop it and unload the subspaces, while the space's save-needed flag is
 * kept for the next load. disconnect() clears the credentials, so they must be set again before
 * the next connect().
 */
package com.tridium.nsedona.sox;

import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.env.SedonaEnv;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.platform.BSessionNavNodeFactory;
import com.tridium.util.IFoxSession;

import java.net.ConnectException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.log.Log;
import javax.baja.naming.BHost;
import javax.baja.naming.BIpHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.BSession;
import javax.baja.nav.BINavNode;
import javax.baja.security.AuthenticationException;
import javax.baja.security.AuthenticationRealm;
import javax.baja.security.BICredentials;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.LexiconText;

import sedona.Env;
import sedona.Schema;
import sedona.dasp.DaspException;
import sedona.dasp.DaspSession;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.sox.SoxException;
import sedona.sox.VersionInfo;

public class BSoxSession
  extends  BSession
  implements AuthenticationRealm, SoxClient.Listener, BISoxPlatform, IFoxSession
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSoxSession.class);
  /**
   * Scans the nav children of every known host, so the result is ordered by host and then by child
   * position.
   */
  public static BSoxSession[] list()
  {
    ArrayList list = new ArrayList();
    BHost[] hosts = BHost.getAllHosts();
    for(int i=0; i<hosts.length; ++i)
    {
      BINavNode[] children = hosts[i].getNavChildren();
      for(int j=0; j<children.length; ++j)
        if (children[j] instanceof BSoxSession) list.add(children[j]);
    }
    return (BSoxSession[])list.toArray(new BSoxSession[list.size()]);
  }
  public static BSoxSession make(BHost host) { return make(null, host, BSoxScheme.DEFAULT_PORT); }
  public static BSoxSession make(BHost host, int port) { return make(null, host, port); }
  public static BSoxSession make(String appName, BHost host, int port) { return make(appName, host, port, null); }
  /**
   * The name is both the nav name and the lookup key, so repeating a call with the same port and
   * routes returns the same instance; for example, a non-default port 2000 with no routes gives
   * "sox:2000", and any joined routes are appended after that.
   */
  public static BSoxSession make(String appName, BHost host, int port, BSoxScheme.RouteSpec[] routes)
  {
    String name = "sox";
    if (port != BSoxScheme.DEFAULT_PORT) name += ":" + port;
    if (routes != null) name += BSoxScheme.RouteSpec.joinRoutes(routes);
    BSoxSession session = (BSoxSession)host.getNavChild(name);
    if (session == null)
    {
      session = new BSoxSession(name, appName, host, port, routes);
      host.addNavChild(session);
    }
    return session;
  }
  private BSoxSession(String name, String appName, BHost host, int port, BSoxScheme.RouteSpec[] routes)
  {
    super(name, LexiconText.make("nsedona", "nav.soxSession") );
    initFields();
    this.appName = appName;
    this.host  = host;
    this.port  = port;
    this.routes = routes;
    setLexiconText(LexiconText.make(TYPE, "nav.soxSession"));
    // absOrd is the host's absolute ord followed by the SOX query; it is also the realm name, the
    // nav ord and the label used in log lines.
    this.ordInHost  = BOrd.make( new BSoxScheme.SoxQuery(port, routes) );
    this.absOrd = BOrd.make(host.getAbsoluteOrd(), ordInHost);
    Sys.getLicenseManager().checkFeature("tridium", "sox");
  }
  
  public BHost getHost() { return host; }
  public int getPort() { return port; }
  public BSoxScheme.RouteSpec[] getRoutes() { return routes; }
  public String getAppName() { return appName; }
  /**
   * Only valid while connected, because client is null both before connect and after
   * soxClientClosed.
   */
  public Schema getSchema() throws Exception { return client.readSchema(); }
  public VersionInfo getVersion() throws Exception { return client.readVersion(); }
  public SoxClient getClient() { return client; }
  /**
   * client is set to null by soxClientClosed, so this check covers both a session that never
   * connected and one whose link dropped.
   */
  public boolean isConnected() { return client != null && !client.isClosed(); }
  
  
  /**
   * Synchronized, and a no-op when already connected. Credentials must be set first through
   * setCredentials; a missing credential or an empty username raises AuthenticationException
   * before any network work, which lets the caller prompt and retry. The host must be a BIpHost.
   */
  public synchronized void connect() throws Exception
  {
    if (isConnected()) return;
    String username = "";
    String password = "";
    if (credentials != null) {
      username = credentials.getUsername();
      password = credentials.getPassword().getString();
    }
    if (username.equals(""))
      throw new AuthenticationException(this, null);
    
    InetAddress addr = ((BIpHost)host).getInetAddress();
    NSoxSocket socket = NSoxSocket.make(this);
    client = socket.makeSoxClient(addr, port, username, password);
    // Registering as listener is what routes a later close of this client to soxClientClosed,
    // which clears client and the subspaces.
    client.addListener(this);
    
    try
    {
      client.connect();
      log.trace("Connected to " + clientStr());
    }
    catch(DaspException e)
    {
      // 228: authentication rejected by the device
      if (e.errorCode == 228)
        throw new AuthenticationException(this, e);  
      // Any other DASP failure, like any SOX failure below, surfaces as ConnectException carrying
      // only the original message.
      throw new ConnectException(e.getMessage());
    }
    catch(SoxException e)
    {
      throw new ConnectException(e.getMessage());    
    }
    
    try
    {
      loadSubSpaces();
    }
    catch(Exception e)
    {
      // Without this the client would stay open with no nav children; loadSubSpaces has already
      // unloaded whatever it added.
      disconnect();
      throw e;
    }

    try
    {
      // Reading the app name is best effort: any failure leaves appName null, which drops the
      // suffix from the display name and makes getStationName return null.
      SoxComponent app = client.loadApp();
      appName = client.readProp(app, app.slot("appName")).toString();
    }
    catch(Exception e) { appName = null; }
    
    sessionContext = new BasicContext();
  }
  
  public void disconnect()
  {
    (new Thread(new Runnable() {
      // Runs on its own thread, named after the session, so the caller never waits on
      // client.close(); the close then reaches soxClientClosed through the listener. Credentials
      // are cleared even when there is no client.
      public final void run()
      {
        if (client != null)
        {
          String name = clientStr();
          log.trace("disconnect() -> : " + name);
          client.close();       
          log.trace("disconnect() <- : " + name);
        }  
        credentials = null;
      }
    }, clientStr())).start();
  }
  
  public void close()
  {
    String name = clientStr();
    log.trace("close() -> : " + name);
    // disconnect() returns at once, so the node can leave the host before the client has actually
    // closed.
    disconnect();
    host.removeNavChild(this);
    log.trace("close() <- : " + name);
  }
  
  public Context getSessionContext() { return sessionContext; }

////////////////////////////////////////////////////////////////
// Client Listener
////////////////////////////////////////////////////////////////

  public void soxClientClosed(SoxClient client)
  {
    String name = clientStr();
    log.trace("soxClientClosed() -> : " + name);
    // Works on this.client rather than the argument, which is null when the space's trap calls
    // this directly.
    this.client.removeListener(this);
    this.client = null;   
    unloadSubSpaces();
    log.trace("soxClientClosed() <- : " + name);
  }

////////////////////////////////////////////////////////////////
// SubSpaces
////////////////////////////////////////////////////////////////

  public void loadSubSpaces() throws Exception
  {
    String name = clientStr();
    try
    {
      log.trace("loadSubSpaces() -> : " + name);
      
      // nav children
      navFactories = BSessionNavNodeFactory.makeFor(this);
      // Nodes from every factory are gathered and added first, so the soxapp space is added after
      // all of them.
      Array navChildren = new Array(BINavNode.class);
      for(int i=0; i<navFactories.length; ++i)
        navChildren.addAll( navFactories[i].getNavNodes().trim() );
      for(int i=0; i<navChildren.size(); ++i)
        addNavChild((BINavNode)navChildren.get(i));

      // soxapp space
      space = new BSoxSessionSpace(this);
      addNavChild(space);
      // Restores the flag captured by the last unloadSubSpaces, so pending unsaved changes are
      // still reported after a reconnect.
      space.setSaveNeeded(spaceNeededSaving);
    }
    catch(Exception e)
    {
      log.trace("exception in loadSubSpaces()", e);
      unloadSubSpaces();
      throw e;
    }
    finally 
    {
      log.trace("loadSubSpaces() <- : " + name);
    }  
  }  

  public void unloadSubSpaces()
  {
    String name = clientStr();
    try 
    { 
      log.trace("unloadSubSpaces() -> : " + name);
      if (space != null)
      {
        removeNavChild(space); 
        // The flag is read before the space is discarded; loadSubSpaces uses it to carry the state
        // forward.
        spaceNeededSaving = space.getSaveNeeded();
        space = null;
      }  
    }
    catch(Exception e) { e.printStackTrace(); }
    finally 
    { 
      // Runs even if removing the space failed, so factory nodes never outlive the connection;
      // calling this with nothing loaded does nothing.
      BINavNode[] children = getNavChildren();
      for(int i=0; i<children.length; ++i)
        removeNavChild(children[i]);
      navFactories = null;
      log.trace("unloadSubSpaces() <- : " + name);
    }  
  }  

////////////////////////////////////////////////////////////////
// Authentication
////////////////////////////////////////////////////////////////

  public String getAuthenticationRealmName() { return absOrd.toString(); }
  public String getAuthenticationScheme() { return "DASP SHA-1"; } 
  public BICredentials makeCredentials() { return new BUsernameAndPassword(); }
  public BICredentials getCredentials() { return credentials; }
  /**
   * The cast means only BUsernameAndPassword credentials are accepted; any other type throws
   * ClassCastException.
   */
  public void setCredentials(BICredentials credentials) { this.credentials = (BUsernameAndPassword)credentials; }
  public BOrd getAbsoluteOrd() { return absOrd; }
  public BOrd getOrdInHost() { return ordInHost; }

////////////////////////////////////////////////////////////////
// Navigation
////////////////////////////////////////////////////////////////

  public String getNavDisplayName(Context cx)
  { 
    // With base text B, appName "myApp", port 2000 and no routes, the result is "B (myApp):2000";
    // routes are appended after the colon in the same way.
    String s = super.getNavDisplayName(cx);
    if (appName != null && appName.length() > 0) s += " (" + appName + ")";
    if (port != BSoxScheme.DEFAULT_PORT || routes != null) s += ":";
    if (port != BSoxScheme.DEFAULT_PORT) s += port;
    if (routes != null) s += BSoxScheme.RouteSpec.joinRoutes(routes);
    return s;
  }
  
  public boolean hasNavChildren()
  {
    // Children exist only between connect and soxClientClosed, so none are reported while
    // disconnected.
    return isConnected();
  }

  public BOrd getNavOrd()
  {
    return absOrd;
  }

  public String getStationName()
  {
    // Routed sessions report no station name even when the app name is known.
    return routes == null ? appName : null;
  }

////////////////////////////////////////////////////////////////
// PlatformApi
////////////////////////////////////////////////////////////////

  public SedonaEnv getSedonaEnv()
  {
    return new LocalSedonaEnv();
  }
  
  public PlatformSession openPlatformSession(BUsernameAndPassword c) throws Exception
  {
    if (!isConnected()) throw new IllegalStateException();
    // saveApp resolves the app root through the soxapp space and invokes its save action; close is
    // empty, so closing the platform session leaves the shared client open.
    return new SoxPlatformSession(this, client) {
      public final void saveApp() throws Exception
      {
        BSedonaComponent app = (BSedonaComponent)BOrd.make("soxapp:|slot:/").get(BSoxSession.this);
        app.invoke(app.action("save"), null);
      }
      public final void close() {}
    };      
  }
  
  public void appUpdated(BOrd appOrd) {}

////////////////////////////////////////////////////////////////
// Spy
////////////////////////////////////////////////////////////////

  public void spy(SpyWriter out) throws Exception
  {
    // DASP details are written only while a client exists, ahead of the generic session
    // properties.
    if (client != null) spy(out, client.session());
    super.spy(out);
  }
  
  public static void spy(SpyWriter out, DaspSession s)
  {
    out.startProps();
    out.trTitle("SoxSession", 2);
    
    out.prop("address", s.host + ":" + s.port);
    out.prop("localId", "0x" + Integer.toHexString(s.id));
    out.prop("remoteId", "0x" + Integer.toHexString(s.remoteId()));
    out.prop("interface", s.iface.getClass().getName());
    out.prop("idealMax", s.idealMax() + " bytes");
    out.prop("absMax", s.absMax() + " bytes");
    // Integer division of milliseconds, so 30500 shows as "30 sec".
    out.prop("receiveTimeout", (s.receiveTimeout()/1000L) + " sec");
    out.prop("localReceiveMax", s.localReceiveMax() + " msgs");
    out.prop("remoteReceiveMax", s.remoteReceiveMax() + " msgs");
    out.prop("numReceived", s.numReceived() + " msgs");
    out.prop("numSent", s.numSent() + " msgs");
    out.prop("numRetries", s.numRetries() + " msgs");
    out.prop("uptime", BRelTime.toString(s.uptime()));
    // Elapsed time is the current tick minus the tick of the last send, shown in milliseconds;
    // lastReceive below works the same way.
    out.prop("lastSend", (Env.ticks() - s.lastSend()) + "ms ago");
    out.prop("lastReceive", (Env.ticks() - s.lastReceive()) + "ms ago");
    out.prop("sendWindowSize", s.sendWindowSize() + " msgs");
    out.prop("sendWindowRetry", s.sendWindowRetry() + "ms");

    int sum = 0;
    int count = 0;
    StringBuffer acks = new StringBuffer();
    int[] ackTimes = s.ackTimes();
    // Negative entries are skipped; for example, [12, -1, 20] prints "12, 20" with an integer
    // average of 16ms, and if no entry is non-negative the average is "-".
    for(int i=0; i<ackTimes.length; ++i)
    {
      int ms = ackTimes[i];
      if (ms >= 0)
      {
        if (count > 0) acks.append(", ");
        acks.append(ms);
        sum += ms;
        count++;
      }
    }
    out.prop("ackTimes", acks.toString());      
    out.prop("ackTimeAverage", (count == 0)? "-" : ((sum/count) + "ms"));      
    
    out.endProps();
  }

////////////////////////////////////////////////////////////////
// Agents
////////////////////////////////////////////////////////////////

  public AgentList getAgents(Context cx)
  {
    // Both session agents move to the bottom, and a platform tool stays only if its type spec
    // string was registered through fw(9900); the nav container view is moved to the top last, so
    // it comes first.
    AgentList agents = super.getAgents(cx);
    agents.toBottom("nsedona:SoxSessionAgent");
    agents.toBottom("nsedona:SoxTunnelSessionAgent");
    
    // only show platform agents on our "secretAgent" list
    AgentInfo[] tools = agents.filter(AgentFilter.is("sedonaProvisioning:ISoxPlatformTool")).list();
    for(int i=0; i<tools.length; ++i)
      if (!secretAgents.contains(tools[i].getAgentType().getTypeSpec().toString()))
        agents.remove(tools[i]);
      
    agents.toTop("workbench:NavContainerView");
    return agents;
  }

////////////////////////////////////////////////////////////////
// Icon
////////////////////////////////////////////////////////////////

  public BIcon getIcon()
  {
    // Picks one of four icons from connection state and from whether routes are present.
    if (isConnected()) 
      return routes == null ? iconConnected : iconTunnelConnected;
    else
      return routes == null ? iconDisconnected : iconTunnelDisconnected;
  }
  private static final BIcon iconConnected = BIcon.std("sox.png");
  private static final BIcon iconDisconnected = BIcon.std("soxDisconnected.png");
  private static final BIcon iconTunnelConnected = BIcon.make("module://nsedona/rc/soxTunnel.png");
  private static final BIcon iconTunnelDisconnected = BIcon.make("module://nsedona/rc/soxTunnelDisconnected.png");

////////////////////////////////////////////////////////////////
// fw
////////////////////////////////////////////////////////////////

  public Object fw(int id, Object arg0, Object arg1, Object arg2, Object arg3)
  {
    // 9900: register an agent for the "secretAgent" list used by getAgents
    if (id == 9900) 
    {
      // arg0 is stored as given, but getAgents compares entries with type spec strings, so only a
      // matching String has any effect; every id is still passed on to super.
      secretAgents.add(arg0);
    }
    return super.fw(id, arg0, arg1, arg2, arg3);
  }

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

  private final String clientStr()
  {
    // Falls back to the client address only when absOrd is null.
    return absOrd != null ? absOrd.toString() : client.addr.toString();
  }

  private final void initFields()
  {
    navFactories = null;
    // Agent type specs registered through fw(9900) and consulted by getAgents.
    secretAgents  = new HashSet();
    spaceNeededSaving = false;
  }
  
  BHost host;
  int port;
  BSoxScheme.RouteSpec[] routes;
  BOrd absOrd;
  BOrd ordInHost;
  String appName;
  BUsernameAndPassword credentials;
  /**
   * Null while disconnected; it is set by connect and cleared by soxClientClosed.
   */
  SoxClient client;
  Context sessionContext;
  BSoxSessionSpace space;
  BSessionNavNodeFactory[] navFactories;
  Set secretAgents;
  /**
   * Carries the space's save-needed flag across unload and reload of the subspaces.
   */
  boolean spaceNeededSaving;

////////////////////////////////////////////////////////////////
// logging
////////////////////////////////////////////////////////////////

  static Log log = Log.getLog("sedona.sox.session");
}
