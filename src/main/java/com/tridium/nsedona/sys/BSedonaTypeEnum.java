/*
 * Frozen Niagara enum naming the Sedona value types, with one instance per type and a matching int
 * constant for each. Both make methods resolve an ordinal or a tag through the range of DEFAULT,
 * which is SedVoid.
 */
package com.tridium.nsedona.sys;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSedonaTypeEnum
  extends BFrozenEnum
{

  public Type getType() { return TYPE; }
  
  public static final BSedonaTypeEnum SedVoid = new BSedonaTypeEnum(0);
  public static final BSedonaTypeEnum SedBool = new BSedonaTypeEnum(1);
  public static final BSedonaTypeEnum SedByte = new BSedonaTypeEnum(2);
  public static final BSedonaTypeEnum SedShort = new BSedonaTypeEnum(3);
  public static final BSedonaTypeEnum SedInt = new BSedonaTypeEnum(4);
  public static final BSedonaTypeEnum SedLong = new BSedonaTypeEnum(5);
  public static final BSedonaTypeEnum SedFloat = new BSedonaTypeEnum(6);
  public static final BSedonaTypeEnum SedDouble = new BSedonaTypeEnum(7);
  public static final BSedonaTypeEnum SedBuffer = new BSedonaTypeEnum(8);
  /**
   * The string type uses ordinal 0x65, equal to SED_STRING 101, so ordinals jump from 8 to 101
   * after SedBuffer.
   */
  public static final BSedonaTypeEnum SedString = new BSedonaTypeEnum(0x65);

  public static final Type TYPE = Sys.loadType(BSedonaTypeEnum.class);
  public static final BSedonaTypeEnum DEFAULT;
  
  public static final int SED_VOID = 0;
  public static final int SED_BOOL = 1;
  public static final int SED_BYTE = 2;
  public static final int SED_SHORT = 3;
  public static final int SED_INT = 4;
  public static final int SED_LONG = 5;
  public static final int SED_FLOAT = 6;
  public static final int SED_DOUBLE = 7;
  public static final int SED_BUFFER = 8;
  public static final int SED_STRING = 101;
  

  /**
   * Looks up an instance by ordinal in DEFAULT's range, so make(101) gives SedString.
   */
  public static final BSedonaTypeEnum make(int ordinal)
  {
    return (BSedonaTypeEnum)DEFAULT.getRange().get(ordinal, false);
  }
  
  /**
   * Looks up an instance by its tag name in the same range.
   */
  public static final BSedonaTypeEnum make(String tag)
  {
    return (BSedonaTypeEnum)DEFAULT.getRange().get(tag);
  }

  private BSedonaTypeEnum(int ordinal)
  {
    super(ordinal);
  }
  

  /**
   * DEFAULT is assigned only after every instance and TYPE have been built, so it refers to
   * SedVoid by the time make can run.
   */
  static
  {
    DEFAULT = SedVoid;
  }
}
