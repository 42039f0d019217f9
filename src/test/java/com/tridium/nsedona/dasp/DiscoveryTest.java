/*
 * Checks the discovery socket's interface list against the TCP/IP platform service. One test runs
 * a device on the loopback and discovers it; the other makes a poll inject an adapter address that
 * cannot be resolved, to show that a failed open does not block the next one. Both tests register
 * the service with Sys first and unregister it in finally, because openForDiscovery takes its
 * adapters from that service.
 */
package com.tridium.nsedona.dasp;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.baja.sys.BVector;
import javax.baja.sys.Sys;

import org.junit.Test;

import com.tridium.nsedona.sox.NSoxClient;
import com.tridium.platform.tcpip.BTcpIpAdapterSettings;
import com.tridium.platform.tcpip.BTcpIpHostSettings;
import com.tridium.platform.tcpip.BTcpIpPlatformService;

import device.Device;

/** J22: the discovery socket spread over the host's adapters (the TCP/IP stand-in gives the loopback ones). */
public class DiscoveryTest
{
  @Test public void testDiscoverOnOneInterface() throws Exception
  {
    BTcpIpPlatformService tcpip = new BTcpIpPlatformService();
    Sys.registerService(tcpip);
    // the device listens on every address, so the loopback broadcast reaches it
    System.setProperty("device.host", "0.0.0.0");
    Device device;
    // The property is cleared in finally so that later tests in the same JVM do not inherit the
    // wildcard host.
    try { device = new Device(new File("src/test/resources/tunnel/app.sax"), 0); }
    finally { System.clearProperty("device.host"); }
    device.start();
    try
    {
      DiscoveryDaspSocket s = (DiscoveryDaspSocket)NSoxClient.makeDiscoveryClient(0, InetAddress.getByName("127.0.0.1"), device.port(), "admin", "pw").socket;
      // openForDiscovery returns the very socket the client already opened, so the client and a
      // direct open share one instance.
      assertSame(s, DiscoveryDaspSocket.openForDiscovery(0));

      // one interface per enabled adapter address
      tcpip.poll();
      BTcpIpAdapterSettings[] a = (BTcpIpAdapterSettings[])tcpip.getSettings().getAdapters().getChildren(BTcpIpAdapterSettings.class);
      int n = 0;
      // Each enabled adapter counts as one interface, or two when IPv6 is enabled; for example,
      // one IPv4-only adapter and one with IPv6 give 3.
      for (int i=0; i<a.length; ++i) if (a[i].getIsAdapterEnabled()) n += a[i].getIsIpv6Enabled() ? 2 : 1;
      assertEquals(n, s.interfaces().length);

      s.discover("127.0.0.1", device.port(), false);
      // A directed discover leaves the socket with just one interface.
      assertEquals(1, s.interfaces().length);
      // Waits at most about 2 seconds (100 x 20 ms) for a reply to arrive.
      for (int i=0; i<100 && s.discovered().length == 0; ++i) Thread.sleep(20);
      assertEquals(device.port(), s.discovered()[0].getPort());
      s.close();
    }
    finally
    {
      device.stop();
      Sys.unregisterService(tcpip);
    }
  }

  /** An adapter address that does not resolve fails the open; the next open populates the interfaces again. */
  @Test public void testOpenAfterFailedPopulation() throws Exception
  {
    // A one-element array lets the anonymous subclass read a flag that the test flips later.
    final boolean[] bad = { true };
    BTcpIpPlatformService tcpip = new BTcpIpPlatformService()
    {
      public void poll()
      {
        super.poll();
        if (!bad[0]) return;
        BTcpIpAdapterSettings a = new BTcpIpAdapterSettings();
        a.setString(BTcpIpAdapterSettings.ipAddress, "::zz");
        BVector adapters = new BVector();
        adapters.add("bad", a);
        getSettings().set(BTcpIpHostSettings.adapters, adapters, null);
      }
    };
    Sys.registerService(tcpip);
    try
    {
      try { DiscoveryDaspSocket.openForDiscovery(0); fail("bad address resolved"); } catch (UnknownHostException e) {}
      bad[0] = false;
      DiscoveryDaspSocket s = DiscoveryDaspSocket.openForDiscovery(0);
      assertTrue(s.interfaces().length > 0);
      s.close();
    }
    finally { Sys.unregisterService(tcpip); }
  }
}
