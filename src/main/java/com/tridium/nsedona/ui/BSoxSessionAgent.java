/*
 * Converts sox sessions to and from XML attributes. pickle always writes the port, and writes
 * appName and routes only when they are non-null. unpickle reads the attributes back, using the
 * default sox port and null for any that are missing, and builds the session with
 * BSoxSession.make.
 */
package com.tridium.nsedona.ui;

import com.tridium.nsedona.sox.BSoxScheme;
import com.tridium.nsedona.sox.BSoxSession;
import com.tridium.workbench.nav.BSessionAgent;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

/**
 * Saves and restores sox sessions as XML elements.
 */
public class BSoxSessionAgent
  extends BSessionAgent
{

  public static final BSoxSessionAgent INSTANCE = new BSoxSessionAgent();

  public static final Type TYPE = Sys.loadType(BSoxSessionAgent.class);

  public Type getType() { return TYPE; }

/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

  /////////////////////////////////////////////////////////////////
  // BSessionAgent
  /////////////////////////////////////////////////////////////////
  
  public void pickle(BISession s, XElem e)
  {
    // The cast throws if this agent is handed a session that is not a BSoxSession.
    BSoxSession session = (BSoxSession)s;

    e.addAttr("port", String.valueOf(session.getPort()));

    if (session.getAppName() != null)
      e.addAttr("appName", session.getAppName());

    if (session.getRoutes() != null)
      e.addAttr("routes", BSoxScheme.RouteSpec.joinRoutes(session.getRoutes()));
  }

  public BISession unpickle(BHost h, XElem e)
  {
    int    port   = e.geti("port", BSoxScheme.DEFAULT_PORT);
    String appName = e.get("appName", null);
    String routes = e.get("routes", null);
    // Routes are stored as the joined text that pickle writes, and are parsed back into route
    // specs only when the attribute is present.
    return BSoxSession.make(appName, h, port, routes == null ? null :
      BSoxScheme.parseRoutes(routes));
  }

}
