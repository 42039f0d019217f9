/*
 * Drives the history, pstore status and date-time views against a device started from the fe app
 * and reached over a sox session. start builds a fresh device, session and shell before each test,
 * and stop closes the session before stopping the device. writeHistory seeds the device's
 * pstore.dat before the history view opens, so the table and chart read that record set. Values
 * set on a component reach the device asynchronously, so the checks that depend on them poll with
 * SoxTestSupport.waitFor rather than asserting at once.
 */
package com.tridium.nsedona.ui.fe;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import javax.baja.chart.BChart;
import javax.baja.chart.BChartPane;
import javax.baja.chart.BLineChart;
import javax.baja.chart.ChartSpec;
import javax.baja.collection.BITable;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFloat;
import javax.baja.sys.BLong;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tridium.nsedona.sox.BSoxSession;
import com.tridium.nsedona.sox.SoxTestSupport;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.ui.datetime.BDateTimeServiceView;
import com.tridium.nsedona.ui.datetime.TimeUtil;
import com.tridium.nsedona.ui.history.BHistoryChart;
import com.tridium.nsedona.ui.history.HistUtil;

import device.Device;

/** J14 and J15 on a live device (behind the sox licence, as SoxTestSupport builds the session). */
public class DeviceViewsTest
{
  @Before public void start() throws Exception
  {
    // Clears dialog state so queued answers or recorded messages from an earlier test cannot leak
    // into this one.
    BDialog.clear();
    device = SoxTestSupport.startDevice("/fe/app.sax");
    session = SoxTestSupport.connect(device.port(), "admin", "pw");
    shell = new BWbShell();
  }

  @After public void stop() { session.close(); device.stop(); }

  BWbView open(String path, String view) throws Exception
  {
    // The ord goes host, sox port, soxapp, then slot path; a null view asks the shell for the
    // component's default view.
    return shell.open(BOrd.make("ip:127.0.0.1|sox:" + device.port() + "|soxapp:|slot:/" + path), view);
  }

  /** A float history in its ring buffer (the newest record is not the last one), at the history's region of pstore.dat. */
  void writeHistory() throws Exception
  {
    // 64 bytes hold the 8-byte header plus four 8-byte records, 40 bytes in all; the remaining
    // bytes stay zero.
    ByteBuffer b = ByteBuffer.allocate(64);
    b.putShort((short)0xC01D).put((byte)1).put((byte)6).putInt(0);
    // Timestamps are in seconds and the ring wraps after index 1, so reading from index 2 gives
    // 100, 200, 300, 300.
    int[] ts = { 300, 300, 100, 200 };
    float[] vs = { 3f, 3.5f, 1f, 2f };
    // Each record is the timestamp int followed by the float's raw bits as an int.
    for (int i=0; i<ts.length; ++i) b.putInt(ts[i]).putInt(Float.floatToIntBits(vs[i]));
    device.dir().mkdirs();
    RandomAccessFile f = new RandomAccessFile(new File(device.dir(), "pstore.dat"), "rw");
    // Offset 1024 is where the hist region of the app's pstore layout begins.
    try { f.seek(1024); f.write(b.array()); } finally { f.close(); }
  }

  @Test public void history() throws Exception
  {
    writeHistory();
    BSedonaComponent his = (BSedonaComponent)open("service/pstore/hist", "nsedona:HistoryTable").getCurrentValue();
    BITable t = HistUtil.makeTable(his, null);
    assertEquals(4, t.size());
    // Records come back oldest first; the second record at 300 s is expected at 300001 ms, one
    // millisecond after the first, so the two stay distinct.
    long[] ms = { 100000, 200000, 300000, 300001 };
    float[] vs = { 1f, 2f, 3f, 3.5f };
    for (int i=0; i<4; ++i)
    {
      // The expected time is TimeUtil.epochMillis plus seconds times 1000, e.g. 200 s gives
      // epochMillis + 200000.
      assertEquals(TimeUtil.epochMillis + ms[i], ((BAbsTime)t.get(i, t.getColumns().get("timestamp"))).getMillis());
      assertEquals(vs[i], ((BFloat)t.get(i, t.getColumns().get("value"))).getFloat(), 0f);
    }
    assertEquals("hist", t.getTableFacets().gets("title", null));

    BHistoryChart chart = (BHistoryChart)open("service/pstore/hist", null);
    BChartPane pane = (BChartPane)FeSupport.first(chart, BChartPane.class);
    assertEquals("hist", pane.getHeader().getTitle());
    BChart c = (BChart)FeSupport.first(chart, BChart.class);
    assertTrue(c instanceof BLineChart);
    ChartSpec spec = c.getModel().get(0);
    assertEquals(4, spec.getSeries().size());
    // The y axis spans exactly the smallest and largest values, 1.0 and 3.5.
    assertEquals(1.0, spec.getYAxis().getMin(), 0);
    assertEquals(3.5, spec.getYAxis().getMax(), 0);
  }

  @Test public void historyNotOk() throws Exception
  {
    // a region past the store's end: validateAll gives the history status badOffset
    final BSedonaComponent his = (BSedonaComponent)open("service/pstore/hist", "nsedona:SedonaPropertySheet").getCurrentValue();
    // Offset 5000 lies past the end of the store, so validateAll marks the history as invalid.
    his.set(his.getProperty("resvOffset"), javax.baja.sys.BInteger.make(5000));
    BSedonaComponent svc = (BSedonaComponent)his.getParent();
    svc.invoke(svc.getAction("validateAll"), null);
    // The status comes back from the device later, so the check polls until it reads badOffset.
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return his.propertyValueToString(his.getProperty("status"), null).equals("badOffset"); } }));
    BWbView v = open("service/pstore/hist", null);
    // With a bad status the default view shows only a label, not a chart.
    assertEquals("Cannot load History: status=badOffset", ((BLabel)FeSupport.first(v, BLabel.class)).getText());
  }

  @Test public void setClock() throws Exception
  {
    BDateTimeServiceView v = (BDateTimeServiceView)open("service/time", null);
    final BSedonaComponent svc = (BSedonaComponent)v.getCurrentValue();
    // Field 1 is the desired time, field 0 the current time.
    BTextField desired = (BTextField)FeSupport.find(v, BTextField.class).get(1);
    desired.setText("2024-01-15 12:00:00");      // Europe/Paris, +1 hr
    shell.getSaveCommand().invoke();
    // 12:00 in a +1 hr zone is 11:00 UTC; subtracting the epoch in ms from that instant's
    // millisecond constant and multiplying by 1000000 gives the nanos the device should hold.
    final long nanos = (1705316400000L - TimeUtil.epochMillis) * 1000000L;   // 11:00 UTC
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return svc.getLong(svc.getProperty("nanos")) == nanos; } }));
    // the date and time fields may arrive after nanos
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return BDateTimeServiceView.toTimeStr(svc).equals("15-Jan-2024 12:00:00 Mon"); } }));
    // 3600000000000 ns is one hour, so the current-time field should move from 12:00 to 13:00.
    svc.invoke(svc.getAction("setSysClock"), BLong.make(nanos + 3600000000000L));   // the view hears a change made elsewhere
    final BTextField cur = (BTextField)FeSupport.first(v, BTextField.class);
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return cur.getText().equals("15-Jan-2024 13:00:00 Mon"); } }));
    // utcOffset is in seconds: 3600 is +1 hr.
    assertEquals(3600, svc.getInt(svc.getProperty("utcOffset")));
    assertEquals("Europe/Paris", svc.getString(svc.getProperty("tz")));

    // July in New York (summer time, -4 hr): a reload shows that zone and the same hour
    BListDropDown zones = (BListDropDown)FeSupport.first(v, BListDropDown.class);
    zones.select(zones.getList().indexOf("America/New_York"));
    desired.setText("2024-07-15 12:00:00");
    shell.getSaveCommand().invoke();
    assertTrue(SoxTestSupport.waitFor(new Callable() { public Object call() { return svc.getInt(svc.getProperty("month")) == 7; } }));
    // -14400 s is -4 hr, New York's summer offset.
    assertEquals(-14400, svc.getInt(svc.getProperty("utcOffset")));
    // Refresh reloads the view from the component, so the fields show what the device now stores
    // rather than what was typed.
    shell.getRefreshCommand().invoke();
    assertEquals("2024-07-15 12:00:00", ((BTextField)FeSupport.find(v, BTextField.class).get(1)).getText());
    assertEquals("America/New_York", ((BListDropDown)FeSupport.first(v, BListDropDown.class)).getSelectedItem());
  }

  /**
   * Set in start and released in stop for each test.
   */
  Device device;
  BSoxSession session;
  BWbShell shell;
}
