/*
 * Parses sox ord bodies of the form port/route/route into a SoxQuery and resolves them against a
 * host by making and connecting a BSoxSession. getBody and RouteSpec.toString rebuild the body
 * text, leaving out the default port and the default ip route type, so parsed bodies print back in
 * the same short form. Failures while connecting are sorted into rethrown authentication errors,
 * missing-manifest messages, and wrapped UnresolvedExceptions.
 */
package com.tridium.nsedona.sox;

import com.tridium.nsedona.util.StringUtil;

import javax.baja.naming.BHost;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdQueryList;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SyntaxException;
import javax.baja.naming.UnresolvedException;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.TextUtil;

import sedona.Schema;

/**
 * SoxScheme resolves sox paths to SoxSession objects.
 */
public class BSoxScheme
  extends BOrdScheme
{
  /**
   * Used when a body is empty or begins with '/', and omitted again when a query's body is
   * rebuilt.
   */
  public static final int DEFAULT_PORT = 1876;

  public static final BSoxScheme INSTANCE = new BSoxScheme();

  private BSoxScheme()
  {
    super("sox");
  }

///////////////////////////////////////////////////////////////////////
// BOrdScheme
///////////////////////////////////////////////////////////////////////

  public OrdQuery parse(String body)
  {
    return new SoxQuery(body);
  }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
    throws SyntaxException, UnresolvedException
  {
    // This cast is outside the try block, so a base that is not a BHost throws ClassCastException
    // unwrapped.
    BHost host = (BHost)base.get();

    // create session
    int port = ((SoxQuery)query).port;
    RouteSpec[] routes = ((SoxQuery)query).routes;
    // The session is made before the route check, so a body that yields an empty route array still
    // creates a session but fails before connecting.
    BSoxSession session = BSoxSession.make(null, host, port, routes);
    try
    {
      // handle case where bad route returns an empty array
      if (routes != null && routes.length == 0) throw new SyntaxException("No valid routes");

      // connect to the remote Sedona device
      session.connect();

      // return target
      return new OrdTarget(base, session);
    }
    catch (AuthenticationException e)
    {
      // Rethrown unchanged rather than wrapped in an UnresolvedException by the final catch.
      throw e;
    }
    catch (BajaRuntimeException e)
    {
      Throwable cause = e.getCause();
      // Only a missing kit manifest cause gets a formatted message; every other runtime exception
      // propagates as thrown.
      if (cause != null && cause instanceof Schema.MissingKitManifestException)
      {
        Schema.MissingKitManifestException mkme = (Schema.MissingKitManifestException)cause;
        throw new UnresolvedException(StringUtil.formatMissingManifestException(mkme), mkme);
      }

      throw e;
    }
    catch (Throwable e)
    {
      throw new UnresolvedException(query.toString(), e);
    }
  }

  // parse routes of form ..../type1=addr1/addr2 (type defaults to "ip")
  public static RouteSpec[] parseRoutes(String body)
  {
    // null body - default to empty array
    if (body == null) return new RouteSpec[0];

    // split on '/'
    String[] routes = TextUtil.splitAndTrim(body, '/');

    // parse each into an RouteSpec
    Array acc = new Array(RouteSpec.class);
    for (int i=0; i<routes.length; ++i)
    {
      // A leading '/' or doubled slashes give empty segments, which are skipped rather than
      // rejected.
      if (routes[i] == null || routes[i].equals("")) continue;

      String[] parts = TextUtil.splitAndTrim(routes[i], '=');
      if (parts.length == 0)
        throw new SyntaxException("Empty route at index " + i);

      // A segment with more than one '=', such as "a=b=c", is a syntax error.
      if (parts.length > 2)
        throw new SyntaxException("Invalid route at index " + i + ": " + routes[i]);

      // One part is an address with type ip. An empty type or address still reaching RouteSpec
      // throws IllegalArgumentException, not SyntaxException.
      RouteSpec spec = parts.length == 1 ?
        new RouteSpec(parts[0]) :
        new RouteSpec(parts[0], parts[1]);

      acc.add(spec);
    }
    // A body of only slashes returns an empty array, which resolve reports as "No valid routes".
    return (RouteSpec[])acc.trim();
  }

/////////////////////////////////////////////////////////////////
// SoxQuery
/////////////////////////////////////////////////////////////////

  public static final class SoxQuery
    implements OrdQuery
  {
    SoxQuery(int port) { this(port, null); }

    SoxQuery(int port, RouteSpec[] routes)
    {
      this.port   = port;
      this.routes = routes;
    }

    SoxQuery(String body)
    {
      body = body.trim();

      // empty body - default port
      if (body.length() == 0)
      {
        this.port = DEFAULT_PORT;
        return;
      }

      // check for routes
      int i = body.indexOf('/');
      if (i > -1)
      {
        this.port = i == 0 ? DEFAULT_PORT : Integer.parseInt(body.substring(0, i));
        this.routes = parseRoutes(body.substring(i));
        return;
      }

      // no routes, just port number
      this.port = Integer.parseInt(body);
      // Null routes means none were given, unlike an empty array, which resolve rejects.
      this.routes = null;
    }

  ////////////////////////////////////////////////////////////////
  // OrdQuery
  ////////////////////////////////////////////////////////////////

    public final boolean isHost() { return false; }

    public final boolean isSession() { return true; }

    public final void normalize(OrdQueryList cur, int pos)
    {
      cur.shiftToHost(pos);
    }

    public final String getScheme()
    {
      return "sox";
    }

    public final String getBody()
    {
      StringBuffer buf = new StringBuffer();
      if (port != DEFAULT_PORT) buf.append(port);
      if (routes != null) buf.append(RouteSpec.joinRoutes(routes));
      return buf.toString();
    }

    public final String toString()
    {
      return "sox:" + getBody();
    }

  ////////////////////////////////////////////////////////////////
  // Access
  ////////////////////////////////////////////////////////////////

    public final int getPort() { return port; }
    int port;

    public final boolean hasRoutes() { return routes != null; }

    public final RouteSpec[] getRoutes() { return routes; }
    RouteSpec[] routes = null;

  }

/////////////////////////////////////////////////////////////////
// RouteSpec
/////////////////////////////////////////////////////////////////

  public static final class RouteSpec
  {
    public RouteSpec(String address)
    {
      this("ip", address);
    }

    public RouteSpec(String type, String address)
    {
      if (type == null || type.equals("")) throw new IllegalArgumentException("invalid route type: " + type);
      if (address == null || address.equals("")) throw new IllegalArgumentException("invalid route address: " + address);
      this.type = type;
      this.address = address;
    }

    public final String toString()
    {
      StringBuffer buf = new StringBuffer();
      // The ip type stays implicit: ("ip","x") prints "x" and ("mstp","3") prints "mstp=3", both
      // forms parseRoutes accepts.
      if (!"ip".equals(type)) buf.append(type).append('=');
      buf.append(address);
      return buf.toString();
    }

    public static final String joinRoutes(RouteSpec[] routes)
    {
      return joinRoutes(routes, 0);
    }

    public static final String joinRoutes(RouteSpec[] routes, int offset)
    {
      StringBuffer buf = new StringBuffer();
      // Each route from offset on gets a leading '/', so an offset at or past the length gives an
      // empty string.
      for (int i=offset; i<routes.length; ++i)
        buf.append('/').append(routes[i]);
      return buf.toString();
    }

    public final String type;
    public final String address;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSoxScheme.class);
}
