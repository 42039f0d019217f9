package com.tridium.nsedona.dasp;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Buf;

/**
 * BTraceSettings class supports tracing Dasp connections when enabled for all
 * tunnels or when the tunnel id is included in the traced tunnel id array.
 */
public final class BTraceSettings extends BSimple
{
  /**
   * Static instance for no traces.
   */
  public final static BTraceSettings NONE = new BTraceSettings(BTraceSettings.NoneType);

  public final static BTraceSettings ALL = new BTraceSettings(BTraceSettings.AllType);

  /**
   * Static instance for empty tunnel id
   * filter, will never trace if this filter
   * is used.
   */
  public final static BTraceSettings CUSTOM = new BTraceSettings(BTraceSettings.CustomType, new int[] {});

  /**
   * Default instance.
   */
  public final static BTraceSettings DEFAULT = BTraceSettings.NONE;
  
  public final static Type TYPE;
  public final Type getType() { return TYPE; }

  /**
   * These codes are written as the first byte of the encoded form, and decodeFromString accepts
   * only these three.
   */
  private final static char NoneType  = (char)0x30;
  private final static char AllType   = (char)0x2a;
  private final static char CustomType  = (char)0x2b;
  static { TYPE = Sys.loadType(BTraceSettings.class); }



  ////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////
  
  /**
   * Returns true if tracing is enabled for
   * the specified tunnel id.
   */
  public final boolean isMatch(int tunnelId)
  {
    // NONE and an empty custom list never match, since both have no ids.
    return isAll() || isTunnelIdTraced(tunnelId);
  }
  
  /**
   * Returns true if this equals the ALL instance.
   */
  public final boolean isAll()
  {
    // Any instance of all-type with no ids equals ALL; decoding rejects all-type with ids, so
    // every decoded all-type value counts here.
    return this.equals(ALL);
  }
  
  /**
   * Returns true if type none.
   */
  public final boolean isTypeNone()
  {
    return type == NoneType;
  }
  
  /**
   * Returns true if type all.
   */
  public final boolean isTypeAll()
  {
    return type == AllType;
  }
  
  /**
   * Returns true if type custom.
   */
  public final boolean isTypeCustom()
  {
    return type == CustomType;
  }
  
  public final boolean isTunnelIdTraced(int tunnelId)
  {
    // Linear scan; it does not rely on the ids being sorted.
    for (int i=0; i < tunnelIds.length; i++)
      if (tunnelIds[i] == tunnelId)
        return true;


    return false;
  }
  
  // similar to Arrays.hashCode
  private final static int hashCode(int[] array)
  {
    // Matches Arrays.hashCode: null gives 0, an empty array gives 1.
    if (array == null) return 0;
    int result = 1;
    for (int i=0; i<array.length; ++i)
      result = 31 * result + array[i];
    return result;
  }
  
  public final int hashCode()
  {
    final int prime = 31;
    int hash = super.hashCode();
    hash = prime * hash + hashCode(tunnelIds);
    hash = prime * hash + type;
    return hash;
  }

  public final boolean equals(Object obj)
  {
    if (this == obj)
      return true;

    if (obj == null)
      return false;

    if (getClass() != obj.getClass())
      return false;

    BTraceSettings other = (BTraceSettings) obj;

    // Ids are compared in order; make and decodeFromString both sort, so the same id set built
    // either way compares equal.
    if (!Arrays.equals(tunnelIds, other.tunnelIds))
      return false;

    if (type != other.type)
      return false;

    return true;
  }
  
  public final void encode(DataOutput out)
    throws IOException
  {
    // writeUTF throws UTFDataFormatException if the encoded string exceeds 65535 bytes.
    out.writeUTF(encodeToString());
  }

  public final BObject decode(DataInput in)
    throws IOException
  {
    return decodeFromString(in.readUTF());
  }

  public final String encodeToString()
    throws IOException
  {
    Buf b = new Buf();

    // Layout is a u1 type, an i4 count, then one i4 per id; e.g. two ids give 1 + 4 + 2*4 = 13
    // bytes.
    b.u1(type);
    b.i4(tunnelIds.length);

    for (int i=0; i < tunnelIds.length; i++)
    {
      b.i4(tunnelIds[i]);
    }

    return b.toString();
  }

  public final BObject decodeFromString(String s)
    throws IOException
  {
    Buf b = Buf.fromString(s);

    char typ = (char) b.u1();

    // check for valid type
    if (typ != NoneType && typ != AllType && typ != CustomType)
    {
      throw new IOException("Invalid type '" + typ + "' for trace");
    }

    int len = b.i4();


    // check for consistent tunnelId spec based on type
    if (typ == NoneType && len > 0)
    {
      throw new IOException("Trace type is 'none', but contains tunnelId specification");
    }

    if (typ == AllType && len > 0)
    {
      throw new IOException("Trace type is 'all', but contains tunnelId specification");
    }


    // A custom type with a count of 0 is accepted and equals CUSTOM.
    int[] tunnelIds = new int[len];

    for (int i=0; i < len; i++)
    {
      tunnelIds[i] = b.i4();
    }

    // Sorted so equality and hashing do not depend on the stored order.
    Arrays.sort(tunnelIds);
    
    return new BTraceSettings(typ, tunnelIds);
  }
  
  /**
   * Creates a custom instance tracing the given
   * tunnel ids, or NONE if there are none.
   */
  public static final BTraceSettings make(int[] tunnelIds)
  {
    // An empty array yields NONE, not a custom instance; tunnelIds must not be null.
    if (tunnelIds.length == 0)
      return BTraceSettings.NONE;

    // Cloned so the caller's array is neither sorted in place nor able to change this value later.
    int[] clone = tunnelIds.clone();
    Arrays.sort(clone);
    return new BTraceSettings(CustomType, clone);
  }
  
  private BTraceSettings(char type)
  {
    this(type, new int[] {});
  }

  private BTraceSettings(char type, int[] tunnelIds)
  {
    
    this.type = type;
    this.tunnelIds = tunnelIds;
  }

  /**
   * Set only in the constructor, so instances do not change once built.
   */
  private char type;  
  private int[] tunnelIds;
}
