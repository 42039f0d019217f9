package com.tridium.nsedona.sox;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import com.tridium.nsedona.sys.BSedonaComponent;

import javax.baja.sys.BComponent;
import javax.baja.sys.BLong;
import javax.baja.sys.Property;
import javax.baja.ui.BDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sedona.Component;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

import device.Device;

/** J7: the live app space: lazy load, subscribe, edits each way, actions. */
public class SoxSpaceTest
{
  @Before public void start() throws Exception
  {
    device = SoxTestSupport.startDevice("/sox/app.sax");
    session = SoxTestSupport.connect(device.port(), "admin", "pw");
    space = SoxTestSupport.space(session);
    app = (BSedonaComponent)space.getRootComponent();
    app.lease(1);
    ov = (BSedonaComponent)app.get("ov");
  }

  @After public void stop() { session.close(); device.stop(); }

  /** A Baja edit reaches the device through the trap; a device change reaches the Baja component through the event handler. */
  @Test public void editsBothWays()
    throws Exception
  {
    assertEquals(4, app.getChildComponents().length);
    ov.set(ov.getProperty("set"), BLong.make(5), null);
    assertEquals(5L, ((sedona.Long)devComp("ov").get("set")).val);
    assertTrue(space.getSaveNeeded());

    SoxClient other = NSoxSocket.getDefault().makeSoxClient(InetAddress.getByName("127.0.0.1"), device.port(), "admin", "pw");
    other.connect();
    SoxComponent c = other.load(devComp("ov").id());
    other.write(c, c.slot("set"), sedona.Long.make(7));
    other.close();
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return ((BLong)ov.get("set")).getLong() == 7; } }));
  }

  /** Tree edits (add, rename, reorder, remove) go to the device, and its tree events bring the Baja tree along. */
  @Test public void treeEdits()
    throws Exception
  {
    app.add("c", new BSedonaComponent(space.newInstance("sys::Folder")), 0, null, null);
    assertNotNull(devComp("c"));
    ((BComponent)app.get("c")).lease(0);
    app.rename(app.getProperty("c"), "d", null);
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return names().equals("service ov a b d "); } }));
    app.reorder(new Property[] { app.getProperty("service"), app.getProperty("ov"), app.getProperty("b"), app.getProperty("a"), app.getProperty("d") }, null);
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return names().equals("service ov b a d "); } }));
    Integer d = new Integer(((BSedonaComponent)app.get("d")).s().id());
    app.remove(app.getProperty("d"), null);
    assertNull(devComp("d"));
    assertEquals("service ov b a ", names());
    // the removed component's handle resolves to nothing, not to the app
    assertNull(space.handleToSlotPath(d));

    // the device renames a child never loaded here, then adds one: the proxy is renamed, the new one added
    final BSedonaComponent service = (BSedonaComponent)app.get("service");
    SoxClient other = NSoxSocket.getDefault().makeSoxClient(InetAddress.getByName("127.0.0.1"), device.port(), "admin", "pw");
    other.connect();
    other.rename(other.load(((BSedonaComponent)service.get("plat")).s().id()), "x");
    other.add(other.load(service.s().id()), other.readSchema().type("sys::Folder"), "n", null);
    other.close();
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return names(service).equals("x users n "); } }));
  }

  /** Waits queued one right after another are each served, though the wait thread may be ending; closing the space frees a caller whose wait is queued. */
  @Test public void waitQueue()
    throws Exception
  {
    for (int i=0; i<20000; ++i)
    {
      Wait w = new Wait(true);
      synchronized(w) { space.enqueueWait(w); w.wait(2000); }
      assertTrue("wait " + i, w.asked);
    }
    space.enqueueWait(new Wait(false));
    final Wait w = new Wait(false);
    final Thread t = new Thread() { public void run() { synchronized(w) { space.enqueueWait(w); try { w.wait(); } catch (InterruptedException e) {} } } };
    t.setDaemon(true);
    t.start();
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return t.getState() == Thread.State.WAITING; } }));
    space.closeSpace();
    t.join(2000);
    assertTrue(w.timedOut);
  }

  static class Wait implements BSoxSpace.IWait
  {
    Wait(boolean done) { this.done = done; }
    public boolean isDone() { asked = true; return done; }
    public void timedOut() { timedOut = true; }
    final boolean done;
    volatile boolean asked, timedOut;
  }

  String names() { return names(app); }

  String names(BComponent c)
  {
    StringBuffer s = new StringBuffer();
    BComponent[] kids = c.getChildComponents();
    for (int i=0; i<kids.length; ++i) s.append(kids[i].getName()).append(' ');
    return s.toString();
  }

  /** sys::App.save runs on the device and clears the save flag. */
  @Test public void saveAction()
    throws Exception
  {
    ov.set(ov.getProperty("set"), BLong.make(6), null);
    app.invoke(app.action("save"), null);
    assertFalse(space.getSaveNeeded());
    assertTrue(new String(java.nio.file.Files.readAllBytes(device.appFile().toPath()), "UTF-8").indexOf("val=\"6\"") > 0);
  }

  /** Restart with unsaved edits asks to save; "yes" saves, then the session is let go while the device restarts. */
  @Test public void restartAsksToSave()
    throws Exception
  {
    ov.set(ov.getProperty("set"), BLong.make(9), null);
    BDialog.clear();
    BDialog.queue(BDialog.YES);
    assertNull(app.invoke(app.action("restart"), null));
    assertEquals(1, BDialog.shown.size());
    assertFalse(session.isConnected());
    assertNull(session.getNavChild("soxapp"));
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return ((sedona.Long)devComp("ov").get("set")).val == 9; } }));
  }

  Component devComp(String name)
  {
    Component[] kids = device.app().getChildren();
    for (int i=0; i<kids.length; ++i) if (kids[i].name().equals(name)) return kids[i];
    return null;
  }

  Device device;
  BSoxSession session;
  BSoxSessionSpace space;
  BSedonaComponent app, ov;
}
