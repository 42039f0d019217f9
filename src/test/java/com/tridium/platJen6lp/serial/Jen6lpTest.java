/*
 * Tests the serial and daemon 6LoWPAN adapters. Because opening a service throws
 * FeatureNotLicensedException, behindLicence builds the rest by hand: it plugs a far-end device
 * under a port name, takes the service's adapter, starts a JenserComm on it and sets coordOk and
 * initComplete. Each serial test uses its own port name, and the adapter field lets @After close
 * the last adapter built. The tests cover sockets, 802.15.4 frames, control messages with timeouts
 * and late replies, dropped bad-CRC frames, and a daemon control reader reached by reflection.
 */
package com.tridium.platJen6lp.serial;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;

import javax.baja.license.FeatureNotLicensedException;
import javax.baja.util.Queue;

import org.junit.After;
import org.junit.Test;

import com.tridium.platJen6lp.BDaemonJen6lpAdapter;
import com.tridium.platJen6lp.BDaemonJen6lpPlatformService;
import com.tridium.platJen6lp.I6lpSocket;
import com.tridium.platSerial.BSerialPortPlatformService;
import com.tridium.platSerial.SerialFarEnd;

import device.jen6lp.Coordinator;

/** J23: the 6LoWPAN adapters; the licence refuses, so the tries begin right after the check. */
public class Jen6lpTest
{
  /** What init() builds right after its licence check: JenserComm on the adapter's port. */
  private BSerialJen6lpAdapter behindLicence(String port, SerialFarEnd dev) throws Exception
  {
    // The device is plugged in before open(), so the port that the service opens finds this far
    // end.
    BSerialPortPlatformService.plug(port, dev);
    BSerialJen6lpPlatformService svc = new BSerialJen6lpPlatformService();
    // open() must throw the licence exception; if it returns, the test fails.
    try { svc.open(port); fail("jennic licensed"); } catch (FeatureNotLicensedException e) {}
    // Kept in the field so close() in @After runs even if the test fails.
    adapter = svc.getSerialJennicAdapter();
    adapter.comm = new JenserComm(adapter);
    adapter.comm.start();
    // Both flags are set directly, so the adapter behaves as fully set up without going through
    // the licence check.
    adapter.coordOk = true;
    adapter.initComplete = true;
    return adapter;
  }

  @After public void close() throws Exception { if (adapter != null) adapter.close(); }

  @Test(timeout=10000) public void testAdapterThroughCoordinator() throws Exception
  {
    // The daemon service refuses in the same way.
    try { new BDaemonJen6lpPlatformService().open("jen0"); fail("jennic licensed"); } catch (FeatureNotLicensedException e) {}
    BSerialJen6lpAdapter a = behindLicence("COM7", new Coordinator());
    assertEquals("COM7", a.getAdapterOsName());
    final I6lpSocket s = a.createSocket();
    InetAddress node = InetAddress.getByName("fd00::2");
    // The coordinator echoes the datagram: "ping" sent to fd00::2 port 0xF0B1 comes back from the
    // same address and port.
    s.send(new DatagramPacket("ping".getBytes(), 4, node, 0xF0B1));
    DatagramPacket in = new DatagramPacket(new byte[64], 64);
    s.receive(in);
    assertEquals("ping", new String(in.getData(), 0, in.getLength()));
    assertEquals(node, in.getAddress());
    assertEquals(0xF0B1, in.getPort());
    // Frames and control messages are echoed back unchanged.
    a.send154Frame(new byte[] { 1, 2, 3 });
    assertArrayEquals(new byte[] { 1, 2, 3 }, a.receive154Frame());
    assertArrayEquals(new byte[] { 7, 0 }, a.sendRcvControlMsg(new byte[] { 7, 0 }, 5000));

    // closing the socket wakes a receive blocked on it
    final IOException[] failed = new IOException[1];
    // A second thread blocks in receive; the test waits until that thread is WAITING, closes the
    // socket, and expects the receive to fail with SocketException.
    Thread t = new Thread()
    {
      public void run() { try { s.receive(new DatagramPacket(new byte[8], 8)); } catch (IOException e) { failed[0] = e; } }
    };
    t.setDaemon(true);
    t.start();
    while (t.getState() != Thread.State.WAITING) Thread.sleep(10);
    s.close();
    t.join(2000);
    assertTrue(failed[0] instanceof SocketException);
  }

  /** A control reply that comes after its request timed out is not taken for the next request's reply. */
  @Test(timeout=10000) public void testLateControlReply() throws Exception
  {
    // This coordinator holds back its first reply by 300 ms, longer than the 50 ms allowed for the
    // first request.
    BSerialJen6lpAdapter a = behindLicence("COM10", new Coordinator()
    {
      public void sendRaw(byte[] bytes) throws IOException
      {
        if (late) { late = false; try { Thread.sleep(300); } catch (InterruptedException e) {} }
        super.sendRaw(bytes);
      }
      boolean late = true;
    });
    // The first request times out and returns null.
    assertNull(a.sendRcvControlMsg(new byte[] { 1 }, 50));
    // The private controlQ is read by reflection, and the test waits until the late reply has
    // landed there. The next request must still return its own reply, 7 0.
    Field f = BSerialJen6lpAdapter.class.getDeclaredField("controlQ");
    f.setAccessible(true);
    while (((Queue)f.get(a)).size() == 0) Thread.sleep(10);
    assertArrayEquals(new byte[] { 7, 0 }, a.sendRcvControlMsg(new byte[] { 7, 0 }, 5000));
  }

  /** The daemon adapter's control reader ends at the end of the control device instead of reading again at once, forever. */
  @Test(timeout=10000) public void testDaemonControlReaderEndsAtEndOfDevice() throws Exception
  {
    // An empty file, so every read hits end of file at once.
    File control = File.createTempFile("control", null);
    control.deleteOnExit();
    FileInputStream in = new FileInputStream(control);
    // CtrlMsgReader is a private inner class, so its constructor and setAlive are reached by
    // reflection.
    Class c = Class.forName(BDaemonJen6lpAdapter.class.getName() + "$CtrlMsgReader");
    Constructor k = c.getDeclaredConstructor(BDaemonJen6lpAdapter.class, FileInputStream.class, Queue.class);
    k.setAccessible(true);
    Object reader = k.newInstance(new BDaemonJen6lpAdapter("jen0"), in, new Queue(16));
    Thread t = new Thread((Runnable)reader);
    t.setDaemon(true);
    t.start();
    t.join(2000);
    // Whether the thread ended is recorded before setAlive(false) stops a reader that is still
    // looping. The assert comes last so the stream is closed either way.
    boolean ended = !t.isAlive();
    Method stop = c.getDeclaredMethod("setAlive", boolean.class);
    stop.setAccessible(true);
    stop.invoke(reader, Boolean.FALSE);
    in.close();
    assertTrue(ended);
  }

  @Test(timeout=10000) public void testBadCrcFramesDropped() throws Exception
  {
    Coordinator c = new Coordinator();
    BSerialJen6lpAdapter a = behindLicence("COM8", c);
    c.sendRaw(frame(8, new byte[] { 9 }, 7));   // header CRC broken
    c.sendRaw(frame(8, new byte[] { 9 }, 8));   // data broken
    // Both broken frames are dropped, so the first frame received is this valid one.
    c.send(8, new byte[] { 4 });
    assertArrayEquals(new byte[] { 4 }, a.receive154Frame());
  }

  @Test(timeout=10000) public void testControlTimeoutAndIpv4Destination() throws Exception
  {
    BSerialJen6lpAdapter a = behindLicence("COM9", new SerialFarEnd()
    {
      // This far end reads and discards every byte and never answers, so a control request waits
      // out its whole timeout.
      public void serve(BSerialPortPlatformService.Port p, InputStream in, OutputStream out) throws Exception { while (in.read() >= 0); }
    });
    // With no reply, the request returns null after 300 ms.
    assertNull(a.sendRcvControlMsg(new byte[] { 1 }, 300));
    try
    {
      // An IPv4 destination is rejected with IllegalArgumentException.
      a.createSocket().send(new DatagramPacket(new byte[1], 1, InetAddress.getByName("127.0.0.1"), 1));
      fail("IPv4 destination sent");
    }
    catch (IllegalArgumentException e) {}
  }

  /** A frame from the coordinator with the byte at index broken. */
  private static byte[] frame(int type, byte[] data, int index) throws Exception
  {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    Coordinator copy = new Coordinator();
    // A second coordinator is served with an empty input and a byte buffer as output, so the send
    // below writes the encoded frame into the buffer.
    copy.serve(null, new java.io.ByteArrayInputStream(new byte[0]), b);
    copy.send(type, data);
    byte[] f = b.toByteArray();
    // XOR with 0x01 flips the lowest bit of the chosen byte.
    f[index] ^= 0x01;
    return f;
  }

  private BSerialJen6lpAdapter adapter;
}
