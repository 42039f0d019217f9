package com.tridium.nsedona.dasp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.baja.log.Log;

import sedona.dasp.DaspSocketInterface;

/*
 * An extension of DaspSocketInterface that also directly handles
 * host network interfaces.
 *
**/
public class HostDaspSocketInterface extends DaspSocketInterface {

    private static final Log log = Log.getLog("nsedona.dasp");

    final String ifName;               // Human readable identifier
    final InetAddress localAddr;       // This interface's address
    DatagramSocket sock;               // Datagram socket
    InetAddress localBcastAddr;              // IPv4 local broadcast address
    private boolean isSockOpen;        // Is open

    /**
    * Is open.
    */
    public boolean isOpen() { return isSockOpen; }

    /**
    * Always routes any address.
    */
    public boolean routes(InetAddress ia, int port) { return true; }

    /**
    * Send a UDP packet out this interface
    */
    public void send(DatagramPacket p) throws IOException {
        // A socket that failed to open or was closed leaves sock null, so sending is silently
        // dropped rather than thrown.
        if (sock == null) {
            return;
        }
        // A multicast destination on an IPv4 interface is rewritten to the subnet broadcast
        // address once one has been computed; IPv6 and unknown-broadcast cases keep the multicast
        // address.
        if (p.getAddress().isMulticastAddress() && !isIPv6() && localBcastAddr != null) {
            p.setAddress(localBcastAddr);
        }
        sock.send(p);
    }

    /**
     * Receive a UDP packet from this interface. This should only be called
     * from the reader.
    **/
    protected void receive(DatagramPacket p) throws IOException {
        // With no socket the packet is left unfilled and the call returns at once, so the reader
        // must not treat a return as data received.
        if (sock == null) {
            return;
        }
        sock.receive(p);
    }

    /**
     * Close the interface.
    **/
    public void close() throws IOException {
        if (sock == null) {
            return;
        }
        // Nulling sock makes a second close a no-op, but isSockOpen is not cleared, so isOpen()
        // still reports the state from construction.
        sock.close();
        sock = null;
    }

    /**
    * Get the interface name.
    */
    public String getName() { return ifName; }

    /**
    * Get the IP address for the interface.
    */
    public String getIp() { return localAddr.getHostAddress(); }

    /**
    * Is this an IPv6 interface.
    */
    public boolean isIPv6() { return localAddr instanceof Inet6Address; }

    /**
    * Find the local broadcast address for an IPv4 address and subnet mask
    **/
    public void determineIPv4BCastAddr(String subnetMaskStr) {
        if (isIPv6()) {
            return;
        }
        int i;
        byte[] lip = localAddr.getAddress();
        byte[] subnetMask;
        // A mask that cannot be resolved leaves localBcastAddr null, so multicast sends keep their
        // original address.
        try { subnetMask = InetAddress.getByName(subnetMaskStr).getAddress(); }
        catch(UnknownHostException e) {
            log.message("HostDaspSocketInterface " + getName() +": Cannot set subnet mask for '" +
                subnetMaskStr +'\'');
            return;
        }

        byte[] bCastAddr = new byte[4];
        for (i=0; i<4; i++) {
            bCastAddr[i] = (byte)(lip[i] | ~subnetMask[i]);
        }
        StringBuffer buf = new StringBuffer();
        // Masking with 0xff prints each byte as 0..255; without it bytes above 127 would print as
        // negatives.
        buf.append(bCastAddr[0]&0xff)
           .append('.')
           .append(bCastAddr[1]&0xff)
           .append('.')
           .append(bCastAddr[2]&0xff)
           .append('.')
           .append(bCastAddr[3]&0xff);

        try {
            localBcastAddr = InetAddress.getByName(buf.toString());
        } catch(UnknownHostException e) {
            log.message("HostDaspSocketInterface " + getName() +": Cannot set local broadcast address for '" +
                buf +'\'');
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(ifName).append('[').append(localAddr).append(']');
        return buf.toString();
    }

    /**
    * Constructor.
    *
    * @param udpPort   The UDP port
    * @param ifName    A human readable identifier for the interface
    * @param address   The INET address for this interface
    */
    public HostDaspSocketInterface(int udpPort, String ifName, String address)
        throws IOException
    {
        initFields();
        this.ifName = ifName;
        // An unresolvable address throws out of the constructor, unlike a bind failure below,
        // which is only logged.
        localAddr = InetAddress.getByName(address);

        DatagramSocket tempSock = null;
        // Binding to the specific local address keeps each interface's traffic on its own adapter.
        try { tempSock = new DatagramSocket(udpPort, localAddr); }
        catch(IOException ex) {
            log.message("  Error opening DatagramSocket on "+localAddr+" port "+udpPort+':'+ex);
            tempSock = null;
        }

        // isOpen() reflects only whether the bind succeeded here; callers drop interfaces that
        // fail.
        isSockOpen = tempSock != null;
        sock = tempSock;
    }

    private final void initFields() {
        isSockOpen = false;
        localBcastAddr = null;
    }
}
