package com.tridium.nsedona.dasp;

import com.tridium.nsedona.sox.BSoxScheme;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.baja.agent.AgentList;
import javax.baja.sedona.dasp.BRouteHandler;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.Action;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDaspTunnel acts as a service for dasp tunnel connections
 * originating on specified port.  Incoming tunnel connections
 * are forwarded over the network using its child route handlers.
 */
public final class BDaspTunnel extends BAbstractService
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the port property.
   */
  public static final Property port = newProperty(0, BSoxScheme.DEFAULT_PORT, null);
  
  /**
   * Slot for the authenticateWithUserService property.
   */
  public static final Property authenticateWithUserService = newProperty(0, true, null);
  
  /**
   * Slot for the traceSettings property.
   */
  public static final Property traceSettings = newProperty(Flags.READONLY | Flags.HIDDEN, BTraceSettings.DEFAULT, null);
  
  /**
   * Slot for the fw action.
   */
  public static final Action fwAction = newAction(Flags.HIDDEN, new BVector(), null);
  
  /**
   * Get the port property.
   */
  public int getPort() { return getInt(port); }
  
  /**
   * Set the port property.
   */
  public void setPort(int v) { setInt(port, v, null); }
  
  /**
   * Get the authenticateWithUserService property.
   */
  public boolean getAuthenticateWithUserService() { return getBoolean(authenticateWithUserService); }
  
  /**
   * Set the authenticateWithUserService property.
   */
  public void setAuthenticateWithUserService(boolean v) { setBoolean(authenticateWithUserService, v, null); }
  
  /**
   * Get the traceSettings property.
   */
  public BTraceSettings getTraceSettings() { return (BTraceSettings)get(traceSettings); }
  
  /**
   * Set the traceSettings property.
   */
  public void setTraceSettings(BTraceSettings v) { set(traceSettings, v, null); }
  
  /**
   * Invoke the fw action.
   */
  public BValue fwAction(BVector v) { return (BValue)invoke(fwAction, v, null); }
  
  ////////////////////////////////////////////////////////////////
  // Utilities
  ////////////////////////////////////////////////////////////////
  
  /**
   * Cache of route handlers by route type.  A type that
   * no child route handler can route maps to null.
   */
  private HashMap routerCache;

  /**
   * Get the route handler for the specified route type.
   */
  public final synchronized BRouteHandler getRouteHandler(String routeType)
  {
    // containsKey rather than a null check from get, because a type no handler can route is cached
    // as null and must not trigger a fresh scan on every lookup.
    if (!routerCache.containsKey(routeType))
    {
      // The first child whose canRoute accepts the type wins, so child order decides between
      // handlers that overlap.
      BRouteHandler[] handlers = (BRouteHandler[])getChildren(BRouteHandler.class);
      BRouteHandler handler = null;
      for (int i=0; i<handlers.length; ++i)
      {
        if (handlers[i].canRoute(routeType))
        {
          handler = handlers[i];
          // This runs only when a type is first resolved. serviceStopped clears the cache, so
          // after a restart each handler is handed the new tunnel on its next lookup.
          handler.fw(0x26ac, tunnel, null, null, null);
          break;
        }
      }
      // Stores null when no handler matched; added() later drops these null entries so the types
      // are looked up again.
      routerCache.put(routeType, handler);
    }
    return (BRouteHandler)routerCache.get(routeType);
  }
  
  /**
   * Remove every cache entry that maps to the given route handler.
   */
  private final synchronized void removeFromRouterCache(BRouteHandler reference)
  {
    // Keys are copied first so entries can be removed without iterating the live key set. Passing
    // null removes every type cached as unroutable.
    Object[] cacheKeys = routerCache.keySet().toArray();
    for (int i=0; i<cacheKeys.length; ++i)
      if (routerCache.get(cacheKeys[i]) == reference)
        routerCache.remove(cacheKeys[i]);
  }

////////////////////////////////////////////////////////////////
// BService
////////////////////////////////////////////////////////////////
   
  /**
   * Default ctor
   */
  public BDaspTunnel()
  {
    this.routerCache = new HashMap(3);
  }

  /**
   * Service types this service responds to
   */
  private static Type[] serviceTypes;

  /**
   * Get my service types
   */
  public Type[] getServiceTypes() { return serviceTypes; }
  
  /**
   * Attempt to start the tunnel.
   */
  public void serviceStarted() 
  { 
    // Stopping first makes this safe to call as a restart (port change, enable): the old tunnel is
    // closed and the cache cleared before a new tunnel opens. If disabled, the service stays
    // stopped.
    serviceStopped();
    if (isDisabled()) return;
    tunnel = new DaspTunnel(this);
    tunnel.setTrace(getTraceSettings());
    tunnel.start(getPort());
  }

  /**
   * Stop the tunnel.
   */
  public void serviceStopped()
  {
    if (tunnel != null) { tunnel.stop(); tunnel=null; }
    routerCache.clear();
    configOk();
  }

  /**
   * Handle serviceStarted callback when enabled
   */
  protected void enabled() { serviceStarted(); }

  /**
   * Handle serviceStopped callback when disabled
   */
  protected void disabled() { serviceStopped(); }

  /**
   * We only care about certain property changes if we are running.
   */
  public void changed(Property p, Context context)
  {
    super.changed(p, context);
    // Property changes before start need no action, since serviceStarted reads port and trace
    // settings itself.
    if (!isRunning()) return;

    // port change requires a tunnel restart
    if(p==port) serviceStarted();
    else if (p==traceSettings && tunnel != null) tunnel.setTrace(getTraceSettings());
  }

  /**
   * Callback when service has started.
   */
  public void started() throws Exception
  {
    super.started();
  }
  
  /**
   * Reject adding a route handler while the service is operational.
   */
  public void checkAdd(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    super.checkAdd(name, v, flags, facets, cx);
    if (!isRunning()) return;
    
    // Route handlers may only be added while the service is not operational; when not running the
    // check is skipped entirely.
    if (v.getType().is(BRouteHandler.TYPE) && isOperational())
      throw new LocalizableRuntimeException(TYPE.getModule().getModuleName(), "tunnel.addErr");
  }
  public void checkRemove(Property p, Context cx)
  {
    super.checkRemove(p, cx);
    if (!isRunning()) return;

    // Same rule as checkAdd, applied to removing a route handler slot.
    if (p.getType().is(BRouteHandler.TYPE) && isOperational())
      throw new LocalizableRuntimeException(TYPE.getModule().getModuleName(), "tunnel.remErr");
  }
  public void added(Property p, Context cx)
  {
    super.added(p, cx);
    if (!isRunning()) return;
    
    // A new handler may route types that were cached as unroutable, so only those null entries are
    // dropped; types already bound to a handler keep it.
    if (p.getType().is(BRouteHandler.TYPE))
      removeFromRouterCache(null);
  }
  public void removed(Property p, BValue b, Context cx)
  {
    super.removed(p, b, cx);
    if (!isRunning()) return;
    // Drops every type bound to the removed handler so the next lookup picks a remaining one or
    // caches null.
    if (p.getType().is(BRouteHandler.TYPE))
      removeFromRouterCache((BRouteHandler)b);
  }

  /**
   * Put the property sheet agent at top of list.
   */
  public AgentList getAgents(Context cx)
  {
    AgentList list = super.getAgents(cx);
    list.toTop("workbench:PropertySheet");
    return list;
  }
  
  /**
   * Handle the fw action 
   */
  public BValue doFwAction(BVector v)
  {
    // Only "listSessions" is handled; any other op returns an empty vector.
    String op = v.get("op").toString();
    
    if (op.equals("listSessions"))
    {
      BVector results = new BVector();
      // With no tunnel the result is an empty vector rather than an error.
      TunnelSession[] sessions = tunnel == null ? new TunnelSession[0] : tunnel.listSessions();
      Arrays.sort(sessions, new SessionComparator());
      for (int i=0; i<sessions.length; ++i)
      {
        BVector sessionInfo = new BVector();
        sessionInfo.add("id", BInteger.make(sessions[i].tunnelId));
        sessionInfo.add("c", BString.make(sessions[i].clientAddr.getAddress().toString()));
        sessionInfo.add("s", BString.make(sessions[i].route.address));
        // Each entry holds "id" (tunnel id), "c" (client address) and "s" (route address), keyed
        // s0, s1, ... in SessionComparator order.
        results.add("s"+i, sessionInfo);
      }
      return results;
    }
    
    return new BVector();
  }
  
  class SessionComparator implements Comparator {
    public int compare(Object rawA, Object rawB) {
      // order by route type, then client address, then tunnel id
      TunnelSession a = (TunnelSession)rawA;
      TunnelSession b = (TunnelSession)rawB;
      int cmp = a.route.type.compareTo(b.route.type);
      if (cmp != 0) return cmp;
      cmp = a.clientAddr.getAddress().toString().compareTo(b.clientAddr.getAddress().toString());
      if (cmp != 0) return cmp;
      return a.tunnelId-b.tunnelId;
    }
  }
  
  /**
   * Spy the service for known client sessions
   */
  public void spy(SpyWriter out) throws Exception
  {
    super.spy(out);
    // Nothing beyond the base spy output is written unless the tunnel is running; with no sessions
    // no table is written.
    if (!isRunning() || tunnel == null) return;

    TunnelSession[] sessions = tunnel.listSessions();
    if (sessions.length == 0) return;

    Arrays.sort(sessions, new SessionComparator());
    out.startTable(true);
    out.trTitle("Tunnel Sessions", 6);
    out.w("<tr>").th("Type").th("Tunnel Session Id").th("Client").th("Route to").th("Uptime").th("Idletime").w("</tr>\n");
    for (int i=0; i<sessions.length; ++i)
    {
      TunnelSession s = sessions[i];
      // The tunnel id is shown in hex, with uptime and idle time formatted by duration().
      out.tr(s.route.type, Integer.toHexString(s.tunnelId), s.clientAddr, s.route.address, duration(s.uptime()), duration(s.idletime()));
    }
    out.endTable();
  }
  
  /**
   * Recursive breakdown that always ends with the millisecond part, e.g. 3723004 gives "1hr 2min
   * 3sec 4ms" and 60000 gives "1min 0ms".
   */
  private String duration(long ms)
  {
    if (ms < 1000) return ms+"ms";
    if (ms < 60000) return (ms/1000)+"sec "+duration(ms%1000);
    if (ms < 3600000) return (ms/60000)+"min "+duration(ms%60000);
    if (ms < 86400000) return (ms/3600000)+"hr "+duration(ms%3600000);
    return (ms/86400000)+"day"+duration(ms%86400000);
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  /**
   * Get my small Icon
   */
  public BIcon getIcon() { return icon; }
  static private final BIcon icon = BIcon.make("module://nsedona/rc/daspTunnel.png");

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public static final Type TYPE;
  /**
   * serviceTypes is built from TYPE, so it must be assigned after loadType.
   */
  static
  {
    TYPE = Sys.loadType(BDaspTunnel.class);
    serviceTypes = new Type[] { TYPE };
  }
  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Ivars
////////////////////////////////////////////////////////////////

  /**
   * The tunnel instance that handles
   * network connections to tunnels.
   */
  private DaspTunnel tunnel;
}
