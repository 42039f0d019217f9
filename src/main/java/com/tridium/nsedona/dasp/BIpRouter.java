/*
 * Routes messages for the "ip" route type over UDP. Callers of route() only enqueue; a router
 * thread opens a datagram socket, starts a Receiver thread, and then sends each queued message to
 * the host and port parsed from its address. The Receiver decodes every incoming datagram and
 * passes it to reroute. Both threads loop while the volatile isAlive flag is set; stopped() clears
 * it and closes the shared socket, which unblocks a pending receive.
 */
package com.tridium.nsedona.dasp;

import com.tridium.net.HttpUtil;
import com.tridium.nsedona.sox.BSoxScheme;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.baja.log.Log;
import javax.baja.sedona.dasp.BRouteHandler;
import javax.baja.status.BStatus;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Queue;

import sedona.dasp.DaspMsg;

/**
 * BIpRouter listens for routing messages with
 * an ip route address, and routes the messages
 * over the socket.
 */
public final class BIpRouter extends BRouteHandler
  implements Runnable
{

////////////////////////////////////////////////////////////////
// Property/Topic Slot Accessors
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the status property.
   */
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.down, null);
  
  /**
   * Get the status property.
   * The router status
   */
  public BStatus getStatus() { return (BStatus)get(status); }
  
  /**
   * Set the status property.
   * The router status
   */
  public void setStatus(BStatus v) { set(status, v, null); }
  
  
  /**
   * Slot for the faultCause property.
   */
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  
  /**
   * Get the faultCause property.
   * If status is fault, the fault cause
   */
  public String getFaultCause() { return getString(faultCause); }
  
  /**
   * Set the faultCause property.
   * If status is fault, the fault cause
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  
  
  ////////////////////////////////////////////////////////////////
// Defines
////////////////////////////////////////////////////////////////
  
  static private final int MAX_PACKET_SIZE = 1024;

////////////////////////////////////////////////////////////////
// BIpRouter
////////////////////////////////////////////////////////////////

  /**
   * Default ctor.  Set indicator initially.
   */
  public BIpRouter()
  {
    // Stays false until started(), so no thread loop runs before then.
    this.isAlive = false;
    this.routeQ = new Queue(2000);
    this.cache = new HashMap(13);
    // Used only by the router thread for sends; the Receiver has its own packet, so an outgoing
    // message and an incoming datagram never share a buffer.
    this.p = new DatagramPacket(new byte[MAX_PACKET_SIZE], MAX_PACKET_SIZE);
  }
  
  private final DatagramPacket p;
  
  /**
   * Define route types I can handle
   */
  public boolean canRoute(String type)
  {
    return "ip".equals(type);
  }
  
  /**
   * Turn on.
   */
  public void started()
    throws Exception
  {
    super.started();
    if (!isRunning()) return;
    
    // Drops messages and parsed addresses left from an earlier run before the new router thread
    // starts.
    routeQ.clear();
    cache.clear();
    // Must be set before the thread starts, or run() would see false and exit at once.
    isAlive = true;
    router = new Thread(this, "BIpRouter.Router:?");
    router.start();
  }
  
  /**
   * Turn off.
   */
  public void stopped()
    throws Exception
  {
    super.stopped();
    isAlive = false;
    // A null router means started() never created the thread, so there is no socket or receiver to
    // shut down.
    if (router == null) return;
    if (socket != null) 
    {
      log.message("Ip router stopped on port "+socket.getLocalPort());
      // Closing the socket makes a blocked receive throw; because isAlive is already false, the
      // Receiver exits without tracing that error.
      socket.close();
      socket = null;
    }
    
    // interrupt/join threads
    try
    {
      if (receiver != null) receiver.interrupt();
      router.interrupt();
      // Waiting for the router thread to finish ensures it can no longer set socket or receiver
      // before the second check below.
      router.join();
      // the router thread may have opened the socket after the check above
      if (socket != null) { socket.close(); socket = null; }
      if (receiver != null) receiver.join();
    }
    catch(Exception err) { if (log.isTraceOn()) log.trace("Stop failed", err); }
    finally
    {
      receiver = null;
      router = null;
      setStatus(BStatus.down);
    }
  }
  
  
////////////////////////////////////////////////////////////////
// Router
////////////////////////////////////////////////////////////////

  /**
   * Open the socket, then route queued messages until stopped.
   */
  public void run()
  {
    openSocket();
    routeMessages();
  }

  /**
   * Initialize the route handler by opening socket,
   * retrying until it succeeds or the router stops.
   */
  private void openSocket()
  {
    // Retries until a socket opens; stopped() ends the loop by clearing isAlive.
    while(isAlive)
    {
      try
      {
        socket = new DatagramSocket();
        receiver = new Receiver();
        receiver.start();
        setStatus(BStatus.ok);
        setFaultCause("");
        // Replaces the "?" in the thread name with the local port the socket was given.
        Thread.currentThread().setName("BIpRouter.Router:"+socket.getLocalPort());
        log.message("Ip router started on port "+socket.getLocalPort());
        return;
      }
      catch(Exception err)
      {
        setStatus(BStatus.fault);
        setFaultCause("Could not open socket: "+err.getMessage());
        try
        {
          // Waits 5 seconds before retrying; an interrupt from stopped() cuts this wait short.
          Thread.sleep(5000);
        }
        catch(InterruptedException ie)
        {
          // Restores the interrupt status that the catch cleared; the loop then ends because
          // isAlive is false.
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  /**
   * Send queued messages over the socket.
   */
  private void routeMessages()
  {
    while(isAlive)
    {
      try
      {
        // Waits at most 1000 ms, so the loop checks isAlive at least once a second; null means the
        // wait timed out.
        RouteTuple next = (RouteTuple)routeQ.dequeue(1000);
        if (next == null) continue;
  
        HostPort hp = decode(next.address);
        p.setSocketAddress(new InetSocketAddress(hp.host, hp.port));
        // encode writes the message into the packet's buffer and returns the byte count, which
        // becomes the datagram length.
        p.setLength(next.msg.encode(p.getData()));
        socket.send(p);
      }
      catch(InterruptedException ie)
      {
        Thread.currentThread().interrupt();
      }
      catch(Exception err)
      {
        // A failed send drops only that message; the loop goes on with the next one.
        if (log.isTraceOn()) log.trace("route failed", err);
      }
    }
  }

  /**
   * Queue the DaspMsg to be sent over the socket.
   */
  public void route(DaspMsg msg, String addressSpace)
  {
    // Callers can use any thread; the socket I/O happens on the router thread.
    routeQ.enqueue(new RouteTuple(msg, addressSpace));
  }
  
////////////////////////////////////////////////////////////////
// Utility
////////////////////////////////////////////////////////////////
  
  private HostPort decode(String address)
  {
    HostPort hp = (HostPort)cache.get(address);
    if (hp == null)
    {
      hp = new HostPort();
      hp.host = HttpUtil.parseHost(address);
      hp.port = HttpUtil.parsePort(address, BSoxScheme.DEFAULT_PORT);
      cache.put(address, hp);
    }
    return hp;
  }

////////////////////////////////////////////////////////////////
// Class
////////////////////////////////////////////////////////////////

  class Receiver extends Thread
  {
    public Receiver()
    {
      // Reads the socket field, so it must be built after the socket is open, as openSocket does.
      super("IpRouter.Receiver:"+socket.getLocalPort());
      initFields();
    }
    
    private void initFields()
    {
      p = new DatagramPacket(new byte[MAX_PACKET_SIZE], MAX_PACKET_SIZE);
    }

    public void run()
    {
      while (isAlive)
      {
        try
        {
          // A receive shrinks the packet length to the size of the last datagram, so it is reset
          // before each receive to accept a full-size datagram again.
          p.setLength(MAX_PACKET_SIZE);
          socket.receive(p);
          reroute(DaspMsg.decode(p));
        }
        catch(SocketTimeoutException stoe) { }
        catch(Exception err)
        {
          // Errors after stop come from the closed socket and are expected, so they are traced
          // only while the router is alive.
          if (isAlive && log.isTraceOn()) log.trace("failed receive", err); 
        }
      }
    }
    DatagramPacket p;
  }
  
  class HostPort
  {
    public String host;
    public int port;
    
    public String toString() { return host+':'+port; }
  }
  
  class RouteTuple
  {
    public RouteTuple(DaspMsg msg, String address)
    {
      this.msg = msg;
      this.address = address;
    }
    
    public final DaspMsg msg;
    public final String address;
  }

////////////////////////////////////////////////////////////////
// Java definitions
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE;
  private static final Log log;
  static
  {
    TYPE = Sys.loadType(BIpRouter.class);
    log = Log.getLog("sedona.dasp.ipRouter");
  }

/////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
  
  private volatile boolean isAlive;
  /**
   * Written by the router thread and closed by stopped(); null until openSocket succeeds.
   */
  private DatagramSocket socket;
  private Thread router;
  private Queue routeQ;
  private Receiver receiver;
  private HashMap cache;
  
}
