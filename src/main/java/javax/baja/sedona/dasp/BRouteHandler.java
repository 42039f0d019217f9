package javax.baja.sedona.dasp;

import com.tridium.nsedona.dasp.DaspTunnel;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.dasp.DaspMsg;

/**
 * BRouteHandler is the base class for route resolvers.
 * A route handler can route request messages to other
 * DASP devices.
 *
 */
public abstract class BRouteHandler
  extends BComponent
{
  /**
   * Return true if this handler knows how
   * to route the specified route type.
   * This is the part of a route left of '=':
   * <br>Ex:  ip
   */
  public abstract boolean canRoute(String routeType);

  /**
   * Forward the request message to destination.  This method
   * should use {@link #reroute} to send the message.
   */
  public abstract void route(DaspMsg msg, String destination);

  /**
   * Reroute a request message through the tunnel.
   */
  protected final void reroute(DaspMsg msg)
  {
    // The tunnel is only set by the framework call in fw; before that call this throws
    // NullPointerException.
    fwTunnel.reroute(msg);
  }

  public final Object fw(int id, Object a, Object b, Object c, Object d)
  {
    // framework call handing over the tunnel
    if (id == 9900) { fwTunnel = (DaspTunnel)a; return null; }
    return super.fw(id, a, b, c, d);
  }

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  public BIcon getIcon() { return icon; }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRouteHandler.class);


  private static final BIcon icon = BIcon.std("connection.png");
  private DaspTunnel fwTunnel;

}
