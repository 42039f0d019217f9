package com.tridium.platJen6lp;

import java.io.IOException;

import javax.baja.log.Log;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A logical connection to the jennet-ip daemon.
 */
public abstract class BJen6lpAdapter
  extends BComponent
{

  /*-
  class BJen6lpAdapter
  {
    properties
    {
      adapterOsName: String
      {
        flags = readonly | transient;
        default = "";
      }
    }
    actions
    {
    }
  }
  -*/

  /* Generated code - Do not modify below this line */

  /**
   * Slot for the <code>adapterOsName</code> property.
   */
  public static final Property adapterOsName = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  /*
   * Property "adapterOsName"
   * @returns the value of the property. Never returns null.
   */
  public String getAdapterOsName() { return getString(adapterOsName); }
  /*
   * Property "adapterOsName"
   * @param v The new value of the property. null is prohibited.
   */
  public void setAdapterOsName(String v) { setString(adapterOsName, v, null); }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BJen6lpAdapter.class);

  /**
   * @return The runtime Type of this component
   */
  public Type getType() { return TYPE; }

  public BJen6lpAdapter()
  {
  }

  /**
   * The OS name fixes the /dev subdirectory that subclasses open; null is not allowed by the
   * property setter.
   */
  public BJen6lpAdapter(String adapterOsName)
  {
    setAdapterOsName(adapterOsName);
  }
  
  /**
   * By default no sockets are supported; a subclass must override these to provide I6lpSocket
   * instances.
   */
  public I6lpSocket createSocket() throws IOException { throw new IOException(); }
  
  public I6lpSocket createSocket(int interfaceType) throws IOException { throw new IOException(); }
  
////////////////////////////////////////////////////////////////
// interface specific 
////////////////////////////////////////////////////////////////
  public abstract void close() throws Exception;

  /**
   * Sends a control message and returns the response, or null when no reply is awaited; how
   * timeout is measured is up to the subclass.
   */
  public abstract byte[] sendRcvControlMsg(byte[] ctrlMsg, int timeout) throws IOException;
  
  /**
   * Blocks until the daemon sends an unsolicited control message.
   */
  public abstract byte[] receiveUnsCtrlMsg() throws IOException;

  // only used by device-interface daemons
  public void updateIpv4ToMac154Table(String contents)
  {
    // Adapters that do not keep an IPv4 to 802.15.4 map throw here.
    throw new UnsupportedOperationException();
  }

  // only used by device-interface daemons
  public boolean getForceCoordRestartOnInit()
  {
    return false;
  }

////////////////////////////////////////////////////////////////
// class ivars
////////////////////////////////////////////////////////////////

  public static Log log = Log.getLog("sedona.plat.jen6lp");
}
