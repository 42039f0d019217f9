/*
 * Connection dialog handler for sox sessions. The constructor and doClearCnx both load an empty
 * ip: ord into the ord field editor, using a context with the wbMenu facet. Before the handler
 * builds a hyperlink or an authentication realm, saveHostAddress parses the edited ord. It keeps
 * the host query in hostOrd and takes the port and routes from the first sox query. addressToOrd
 * then appends those routes to the inherited address text.
 */
package com.tridium.nsedona.ui;

import com.tridium.nsedona.sox.BSoxScheme;
import com.tridium.workbench.auth.BHostCnxHandler;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Connection handler for opening sox sessions to Sedona devices.
 */
public class BSoxCnxHandler
  extends BHostCnxHandler
{

  public static final Type TYPE = Sys.loadType(BSoxCnxHandler.class);

  public Type getType() { return TYPE; }

/*+ ------------ END BAJA AUTO GENERATED CODE ------------ +*/

  /////////////////////////////////////////////////////////////////
  // Constructor
  /////////////////////////////////////////////////////////////////

  public BSoxCnxHandler()
  {
    // Passes the sox scheme, its default port, a sox session ord editor and empty
    // username/password credentials to the base handler.
    super("sox", BSoxScheme.DEFAULT_PORT, new BSoxSessionOrdFE(), new BUsernameAndPassword(), TYPE.getModule().getLexicon(), "open.sedona");
    BFacets facets = BFacets.make("wbMenu", BString.make("true"));
    BasicContext cx = new BasicContext(facets);
    hostOrd = BOrd.make("ip:");
    ordFE.loadValue(hostOrd, cx);
  }
  
  /////////////////////////////////////////////////////////////////
  // TopFrame
  /////////////////////////////////////////////////////////////////

  public BOrd toHyperlink()
  {
    // Host, port and routes are refreshed from the editor first, so the inherited method builds
    // its result from the current input. A parse failure surfaces as a BajaRuntimeException
    // carrying the exception's message.
    try { saveHostAddress(); }
    catch(Exception e) { throw new BajaRuntimeException(e.getMessage()); }
    return super.toHyperlink();
  }

  public String toAuthenticationRealm()
  {
    try { saveHostAddress(); }
    catch(Exception e) { throw new BajaRuntimeException(e.getMessage()); }
    return super.toAuthenticationRealm();
  }

  protected void saveHostAddress() throws Exception
  {
    try
    {
      OrdQuery[] queries = ((BOrd)ordFE.saveValue()).parse();
      // Element 0 is taken as the host query, such as the ip: part of an ip:...|sox:... ord. The
      // later queries are searched for the sox part.
      hostOrd = BOrd.make(queries[0]);
      
      // If no sox query follows the host, the port falls back to the default and routes to null,
      // replacing values from an earlier save.
      int p = BSoxScheme.DEFAULT_PORT;
      BSoxScheme.RouteSpec[] r = null;

      for(int i=1; i<queries.length; ++i)
      {
        if(queries[i] instanceof BSoxScheme.SoxQuery)
        {
          BSoxScheme.SoxQuery sq = (BSoxScheme.SoxQuery)queries[i];
          p = sq.getPort();
          r = sq.getRoutes();
          break;
        }
      }
      // Port and routes are assigned only after the loop, so an exception in parsing leaves their
      // previous values in place.
      port   = p;
      routes = r;
    }
    catch(Exception e) { throw e; }  // the callers report a port or route that does not parse
  }

  protected String addressToOrd()
  {
    String s = super.addressToOrd();
    // With routes set, their joined text is appended after the base address. Without routes, the
    // base text is returned unchanged.
    if(routes != null)
      s += BSoxScheme.RouteSpec.joinRoutes(routes);
    return s;
  }

  /////////////////////////////////////////////////////////////////
  // ConnectionHandler
  /////////////////////////////////////////////////////////////////

  public void doSaveCnx()
  {
    try
    {
      ordFE.setAutoSaveHistory(true);
      ordFE.saveValue();
    }
    catch (Exception e) { e.printStackTrace(); }
  }

  public void doClearCnx()
  {
    BFacets facets = BFacets.make("wbMenu", BString.make("true"));
    BasicContext cx = new BasicContext(facets);
    hostOrd = BOrd.make("ip:");
    ordFE.loadValue(hostOrd, cx);
    // Resets the port to the handler's default and the credentials to a new empty
    // username/password.
    port = defaultPort;
    BUsernameAndPassword auth = new BUsernameAndPassword();
    setCredentials(auth);
  }

  /////////////////////////////////////////////////////////////////
  // Fields
  /////////////////////////////////////////////////////////////////

  public BSoxScheme.RouteSpec[] routes;

}
