package com.tridium.nsedona.sox;

import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.env.SedonaEnv;

import java.net.InetAddress;

import javax.baja.naming.BOrd;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.sox.SoxClient;

/**
 *  Implement BISoxPlatform to open sessions to the Sedona SOX server
 *  on the local host.
 *
 */
public class BSoxClientPlatform
  extends BObject
  implements BISoxPlatform
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSoxClientPlatform.class);

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
  
  public BSoxClientPlatform() 
  { 
    initDefaults();
  }
  
  public BSoxClientPlatform(int port) 
  { 
    initDefaults();
    setPort(port);
  }
  
  public BSoxClientPlatform(SoxClient client) 
  { 
    initDefaults();
    // A supplied client skips creation in openPlatformSession while it is open.
    this.client = client;
  }
  
////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////

  /**
   * Set default field values; called by every constructor.
   */
  private final void initDefaults()
  {
    port = BSoxScheme.DEFAULT_PORT;
  }
  
////////////////////////////////////////////////////////////////
// SOX port#
////////////////////////////////////////////////////////////////

  /**
   * Port number for Sedona SOX service.
   */
  private int port;
  public void setPort(int v) { port = v; }
  
////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////
  
  public SedonaEnv getSedonaEnv()
  {
    // A new environment object is returned on every call.
    return new LocalSedonaEnv();
  }
  
  public void appUpdated(BOrd uri)
  {
  }

  ////////////////////////////////////////////////////////////////
  // BISoxPlatform
  ////////////////////////////////////////////////////////////////

  /**
   * Open a session with the SOX service on the local host.
   * The client is created on first use, and again after it closed; an open client is reused.
   */
  public PlatformSession openPlatformSession(BUsernameAndPassword up)
    throws Exception
  {
    // A first call, or one after the client closed, builds the client from the credentials passed in.
    if (client == null || client.isClosed())
    {
      // Always targets the local host, on the port fixed at the time the client is made.
      client = NSoxSocket.getDefault().makeSoxClient(
        InetAddress.getLocalHost(),
        port,
        up.getUsername(),
        up.getPassword().getString());
    }
    
    if (client.isClosed())
      client.connect ();
    
    return new SoxPlatformSession(this, client);
  }
  
  private SoxClient client;
}
