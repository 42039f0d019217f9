/*
 * Turns a Sedona history file into a table sorted by time. makeTable reads the component's file
 * through its SOX session and checks a 16-bit magic number. It takes the value type from the
 * fourth byte and creates "timestamp" and "value" columns. From offset 8 it reads 8-byte records
 * until fewer than 8 bytes remain or a timestamp is not positive. Because the file is a ring
 * buffer, the records are rotated so the oldest comes first. Equal consecutive timestamps get a
 * few extra milliseconds so they stay distinct, and each value is decoded by type. The table is
 * titled with the component's name and returned sorted by timestamp.
 */
package com.tridium.nsedona.ui.history;

import com.tridium.data.BDataTable;
import com.tridium.nsedona.sox.BSoxSession;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.ui.datetime.TimeUtil;

import java.io.IOException;

import javax.baja.collection.BITable;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Type;
import javax.baja.util.Array;

import sedona.Buf;
import sedona.Constants;
import sedona.sox.SoxComponent;

/**
 * HistUtil provides utils to reading Sedona file store histories and
 * converting them into a Baja history.
 *
 */
public class HistUtil
  implements Constants
{ 

////////////////////////////////////////////////////////////////
// Table
////////////////////////////////////////////////////////////////
  
  public static BITable makeTable(BSedonaComponent his, Context cx)
    throws Exception
  {
    // A context is always created, so the later calls to cx.getFacets() have something to read
    // from.
    if (cx == null)
      cx = new BasicContext(cx);

    // The component must belong to a BSoxSession, and its s() must be a SoxComponent, or these
    // casts throw.
    Buf buf = ((BSoxSession)his.getSession()).getClient().readPstoreFile((SoxComponent)his.s());
    buf.seek(0);
    
    // magic
    int magic = buf.u2();
    if (magic != 0xC01D)
      throw new IOException("Invalid magic number 0x" +
        Integer.toHexString(magic));

    // skip file type, then read value type id
    buf.u1();
    // This is the byte at offset 3: two magic bytes, then the file type byte, which is skipped.
    int id = buf.u1();
    
    // value type
    Type vtype;
    // Only boolean, integer and float histories are supported; any other id throws with the id as
    // its message.
    switch(id)
    {
      case boolId: vtype = BBoolean.TYPE; break;
      case intId: vtype = BInteger.TYPE; break;
      case floatId: vtype = BFloat.TYPE; break;
      default: 
        throw new IllegalStateException("" + id);
    }

    // build table
    BDataTable t = new BDataTable();
    t.addColumn("timestamp", "Timestamp", BAbsTime.TYPE, 0,
      BFacets.make(BFacets.make("showSeconds", true), cx.getFacets()));
    t.addColumn("value", "Value", vtype, 0, cx.getFacets());

    // read history records
    int latestIndex = 0;
    long latest = 0;
    // The header takes 8 bytes, but only the first 4 are read above.
    buf.seek(8); // jump past 8 byte header
    Array recs = new Array(HistRec.class);
    while(buf.available() >= 8)
    {
      int timestamp = buf.i4();
      // A timestamp of zero or less marks the end of the used records, so reading stops there.
      if (timestamp <= 0) break;
      int value = buf.i4();
      recs.add(new HistRec(timestamp, value));
      // latestIndex ends up one past the newest record; because of <=, a tie picks the later
      // position.
      if (latest <= timestamp)
      {
        latest = timestamp;
        latestIndex = recs.size();
      }
    }
    
    // rotate the ring buffer so the oldest record comes first
    Array sorted = new Array(HistRec.class);
    // With timestamps [50, 60, 30, 40], latestIndex is 2, so the records reorder to [30, 40, 50,
    // 60]; when the newest record is last, the order stays as it is.
    if (latestIndex < recs.size()) 
      sorted.addAll(recs.copy(latestIndex));
    sorted.addAll(recs.copy(0, latestIndex));
    
    // now iterate through in order
    int dups = 0;
    long lastTimestamp = 0;
    t.startRows();
    for(int i=0; i<sorted.size(); ++i)
    {
      HistRec rec = (HistRec)sorted.get(i);
    
      // hacky way to pad time
      if (lastTimestamp == rec.timestamp) dups = Math.min(dups+1, 999);
      else dups = 0;
      lastTimestamp = rec.timestamp;
    
      // add a row
      t.startRow();
      t.set(BAbsTime.make(rec.timestamp + dups), null);
      switch(id)
      {
        // Any nonzero stored value reads as true.
        case boolId: t.set(rec.value != 0, null); break;
        case intId: t.set(rec.value,      null); break;
        // The stored 32 bits are reinterpreted as an IEEE float, not converted numerically.
        case floatId: t.set(Float.intBitsToFloat(rec.value), null); break;
        default: 
          throw new IllegalStateException("" + id);
      }
      t.endRow();
        
    }
    t.endRows();
    
    // set title
    t.setTableFacets(BFacets.make("title", his.s().name()));
    
    // The timestamp sort also keeps the rows in time order when the ring-buffer rotation did not
    // fully order them.
    return t.sort(t.getColumns().get("timestamp"), true);
  }

////////////////////////////////////////////////////////////////
// HistRec
////////////////////////////////////////////////////////////////

  private static class HistRec
  {
    public HistRec(int timestamp, int value)
    {
      // Stored timestamps are seconds since 2000-01-01 UTC, so a stored 60 becomes epochMillis +
      // 60000 in Baja milliseconds.
      this.timestamp = TimeUtil.epochMillis + ((long)timestamp * 1000L);
      this.value = value; 
    }
    
    public final long timestamp;
    public final int value;
  }

}
