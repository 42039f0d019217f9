/*
 * Offers one shared DASP socket for device discovery whose interfaces come from a static
 * HostInterfaceManager. openForDiscovery() returns the open instance, building a new one only when
 * none exists or the last was closed. discover() records an optional interface IP and target port;
 * a selected IP narrows interfaces() to that interface and the discovery address to its broadcast
 * address before the base class sends. close() stops and drops the manager, so the next
 * construction populates it afresh.
 */
package com.tridium.nsedona.dasp;

import java.io.IOException;
import java.net.InetAddress;

import sedona.dasp.DaspSocket;
import sedona.dasp.DaspSocketInterface;

public class DiscoveryDaspSocket extends DaspSocket
{

    private final void init()
    {
        selectedInterfaceIp = null;
        targetPort = -1;
    }

    protected DiscoveryDaspSocket(int port)
        throws IOException
    {
        super(null, 0x0e);
        init();
        // The interface manager is static and is only populated the first time. Later
        // constructions reuse it, and the port given to them is ignored. It is kept only once
        // populated, so after a failure the next construction populates it again.
        if(hostIfManager == null)
        {
            HostInterfaceManager m = new HostInterfaceManager();
            try { m.populate(port); }
            catch(IOException e) { m.stopAll(); throw e; }
            hostIfManager = m;
            hostIfManager.startAll(this);
            return;
        } else
        {
            return;
        }
    }

    /**
     * sourcePort is used only when a new instance is built.
     */
    public static DiscoveryDaspSocket openForDiscovery(int sourcePort)
        throws IOException
    {
        if(discoverSock == null || discoverSock.isClosed())
            discoverSock = new DiscoveryDaspSocket(sourcePort);
        return discoverSock;
    }

    /**
     * A second close returns at once; afterwards both statics are null, so port() and interfaces()
     * need a newly opened socket.
     */
    public void close()
    {
        if(isClosed()) return;
        selectedInterfaceIp = null;
        super.close();
        discoverSock = null;
        hostIfManager.stopAll();
        hostIfManager = null;
    }

    public DaspSocketInterface[] interfaces()
    {
        if(selectedInterfaceIp != null)
            return (new DaspSocketInterface[] {
                hostIfManager.getIface(selectedInterfaceIp)
            });
        else
            return hostIfManager.getAll();
    }

    public void addInterface(DaspSocketInterface iface)
    {
    }

    public void removeInterface(DaspSocketInterface iface)
    {
    }

    public int port()
    {
        return hostIfManager.getPort();
    }

    public int getTargetPort()
    {
        return targetPort;
    }

    protected InetAddress getDiscoveryAddress(boolean ipv6)
    {
        if(selectedInterfaceIp != null)
        {
            return ((HostDaspSocketInterface)hostIfManager.getIface(selectedInterfaceIp)).localBcastAddr;
        } else
        {
            return super.getDiscoveryAddress(ipv6);
        }
    }

    /**
     * A null IP selects all interfaces again; the choice lasts until the next discover or close.
     */
    public void discover(String selectedInterfaceIp, int targetPort, boolean ipv6)
    {
        this.selectedInterfaceIp = selectedInterfaceIp;
        this.targetPort = targetPort;
        super.discover(targetPort, ipv6);
    }

    String selectedInterfaceIp;
    int targetPort;
    static HostInterfaceManager hostIfManager = null;
    static DiscoveryDaspSocket discoverSock = null;
    public static final int DEVICE_DISCOVERY_SEND_PORT = 18760;

}
