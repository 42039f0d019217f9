/*
 * Builds and holds the list of `HostDaspSocketInterface` objects for the host's enabled network
 * adapters, as read from the platform TCP/IP service. `populate` fills the shared `hostInterfaces`
 * list and `port`, so it must run before `startAll`, `stopAll`, the lookups or `getAll` see any
 * entries. Each enabled adapter can add up to two interfaces, IPv4 and IPv6, both under the same
 * adapter id. An interface that fails to bind is dropped instead of stopping the rebuild.
 */
package com.tridium.nsedona.dasp;

import com.tridium.platform.tcpip.BTcpIpAdapterSettings;
import com.tridium.platform.tcpip.BTcpIpPlatformService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.baja.log.Log;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;

import sedona.dasp.DaspSocket;
import sedona.dasp.DaspSocketInterface;

/*
 * Retrieves info on the host's network interfaces and creates HostDaspSocketInterface
 * instances for each one
 *
**/
public class HostInterfaceManager {

    private static final Log log = Log.getLog("nsedona.dasp");

    /**
     * Holds only `HostDaspSocketInterface` objects, which the casts in the loops below rely on; it
     * is replaced on each `populate`.
     */
    ArrayList hostInterfaces;
    /**
     * Stays -1 until `populate` runs.
     */
    int port;

    public int getPort() { return port; }

    /**
     * Hands the same `DaspSocket` to every interface in the current list, so call it after
     * `populate`.
     */
    public void startAll(DaspSocket sock) {
        for(int i=0; i< hostInterfaces.size(); i++) {
            HostDaspSocketInterface iface = (HostDaspSocketInterface)hostInterfaces.get(i);
            iface.start(sock);
        }
    }

    public void stopAll() {
        for(int i=0; i< hostInterfaces.size(); i++) {
            HostDaspSocketInterface iface = (HostDaspSocketInterface)hostInterfaces.get(i);
            iface.stop();
        }
    }

    public void populate(int port) throws IOException {
        populate( port, false );
    }

    /**
    * Rebuild the list of host interfaces from the enabled adapters.
    *
    * @param port      The UDP port
    */
    public void populate(int port, boolean adapterNamesArePortIds)
        throws IOException
    {
        // Clearing first makes a repeat call replace the list; if no TCP/IP service is found, the
        // list stays empty but `port` is still updated.
        hostInterfaces.clear();
        this.port = port;
        BTcpIpAdapterSettings[] adapters = getAllAdapterSettings();
        if (adapters == null) {
            return;
        }
        HostDaspSocketInterface iface;
        for (int i = 0; i < adapters.length; i++) {
            String ifName = adapters[i].getAdapterId();
        	// A disabled adapter is skipped entirely, including its IPv6 address.
        	if( adapters[i].getIsAdapterEnabled() ) {
	            // An address that cannot be resolved throws out of `populate`, while a socket bind
	            // failure only leaves `isOpen` false.
	            iface = new HostDaspSocketInterface( port, ifName, adapters[i].getIpAddress() );
	            // determine this IPv4 addresses broadcast address
	            iface.determineIPv4BCastAddr( adapters[i].getSubnetMask() );
	            if (iface.isOpen()) {
	                log.trace("   Adding interface for "+ifName+" addr "+iface.getIp() + ", port " + this.port);
	                hostInterfaces.add(iface);
	            }
	            // bind IPv6 too when enabled on the adapter
	            if( adapters[i].getIsIpv6Enabled() ) {
	                // No broadcast address is set here, so multicast sends on the IPv6 interface
	                // are not rewritten.
	                iface = new HostDaspSocketInterface(port, ifName, adapters[i].getIpv6Address() );
	                if (iface.isOpen()) {
	                    log.trace("   Adding interface for "+ifName+" addr "+iface.getIp() + ", port " + this.port);
	                    hostInterfaces.add(iface);
	                }
	            }
        	}
        }
        log.trace(new StringBuffer().append("  Created new list of ").append(hostInterfaces.size()).append(" host interfaces").toString());
    }

    DaspSocketInterface getIface(InetAddress ia) {
        for(int i=0; i< hostInterfaces.size(); i++) {
            HostDaspSocketInterface iface = (HostDaspSocketInterface)hostInterfaces.get(i);
            if (iface.localAddr.toString().equals(ia.toString())) {
                return iface;
            }
        }
        return null;
    }

    DaspSocketInterface getIface(String str) {
        for(int i=0; i< hostInterfaces.size(); i++) {
            HostDaspSocketInterface iface = (HostDaspSocketInterface)hostInterfaces.get(i);
            if (iface.getIp().equals(str)) {
                return iface;
            }
        }
        return null;
    }

    DaspSocketInterface[] getAll() {
        return (DaspSocketInterface[])hostInterfaces.toArray(new DaspSocketInterface[0]);
    }

    BTcpIpAdapterSettings[] getAllAdapterSettings()
        throws UnknownHostException
    {
        BTcpIpPlatformService service = (BTcpIpPlatformService)Sys.getService( BTcpIpPlatformService.TYPE );
        if( service == null ) {
            return( null );
        }
        
        // make sure that the settings getter gives us up-to-date information.
        service.poll();
        BVector adapters = service.getSettings().getAdapters();
        return( (BTcpIpAdapterSettings[])adapters.getChildren(BTcpIpAdapterSettings.class) );
    }

    /**
    * Constructor.
    */
    public HostInterfaceManager()
    {
        initFields();
        hostInterfaces = new ArrayList();
    }
    
    private final void initFields() {
        port = -1;
    }

    
}
