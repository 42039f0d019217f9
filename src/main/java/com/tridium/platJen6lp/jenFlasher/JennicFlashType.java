/*
 * Maps a flash chip's manufacturer and id bytes to one of four chip type codes, and gives each
 * code's sector count and sector size. getType returns a byte code. toString, getNumSectors and
 * getSectorSize take that code as an int, so it is widened and FL_TYPE_UNKNOWN arrives as -1.
 */
package com.tridium.platJen6lp.jenFlasher;

public class JennicFlashType {
  static public final byte FL_TYPE_ST_M25P10_A  = 0x00;
  static public final byte FL_TYPE_SST_25VF010A = 0x01;
  static public final byte FL_TYPE_ATMEL_25F512 = 0x02;
  static public final byte FL_TYPE_SST_25VF040B = 0x03;
  static public final byte FL_TYPE_UNKNOWN      = (byte)0xFF;

  static public final byte FL_MFR_0 = 0x10;
  static public final byte FL_MFR_1 = (byte)0xBF;
  static public final byte FL_MFR_2 = 0x1F;
  static public final byte FL_MFR_3 = 0x12;

  static public String toString(int t) {
    switch (t) {
      case FL_TYPE_ST_M25P10_A:
    return ("FL_TYPE_ST_M25P10_A");

      case FL_TYPE_SST_25VF010A:
    return ("FL_TYPE_SST_25VF010A");

      case FL_TYPE_ATMEL_25F512:
    return ("FL_TYPE_ATMEL_25F512");

      case FL_TYPE_SST_25VF040B:
    return ("FL_TYPE_SST_25VF040B");

      // The byte constant makes this case -1, so a byte FL_TYPE_UNKNOWN widened to int matches
      // here, while 255 falls through to null.
      case FL_TYPE_UNKNOWN:
    return ("FL_TYPE_UNKNOWN");
    }
    return null;
  }
  
  /**
   * A listed manufacturer with an unmatched id breaks out of the switch and reaches the final
   * return, so it is reported as unknown just like an unlisted manufacturer. For example, FL_MFR_1
   * with id 0x49 gives FL_TYPE_SST_25VF010A, but FL_MFR_1 with id 0x10 gives FL_TYPE_UNKNOWN.
   */
  public static byte getType(byte mfr, byte id) {
    switch (mfr) {
      case FL_MFR_0:
        if (id == 0x10) {
          return (FL_TYPE_ST_M25P10_A);
        }
        break;
        
      case FL_MFR_1:
        if (id == 0x49) {
          return (FL_TYPE_SST_25VF010A);
        }
        break;
        
      case FL_MFR_2:
        if (id == 0x60) {
          return (FL_TYPE_ATMEL_25F512);
        }
        break;
        
      case FL_MFR_3:
        if (id == 0x12) {
          return (FL_TYPE_SST_25VF040B);
        }
        break;
        
      default:
        return (FL_TYPE_UNKNOWN);
    }
    return (FL_TYPE_UNKNOWN);
  }
  
  /**
   * Returns 0 for the unknown type and -1 for any code outside the switch. Multiplied by
   * getSectorSize it gives the total size, e.g. FL_TYPE_SST_25VF040B is 8 × 65536 = 524288.
   */
  public static int getNumSectors(int type) {
    switch (type) {
      case FL_TYPE_ST_M25P10_A:
        return (4);

      case FL_TYPE_SST_25VF010A:
        return (4);

      case FL_TYPE_SST_25VF040B:
        return (8);

      case FL_TYPE_ATMEL_25F512:
        return (2);

      case FL_TYPE_UNKNOWN:
        return (0);

      default:
        return (-1);
    }
  }
  
  /**
   * Uses the same 0 and -1 results as getNumSectors; FL_TYPE_ATMEL_25F512 is 2 × 32768 = 65536 in
   * all.
   */
  public static int getSectorSize(int type) {
    switch (type) {
      case FL_TYPE_ST_M25P10_A:
        return (32768);

      case FL_TYPE_SST_25VF010A:
        return (32768);

      case FL_TYPE_SST_25VF040B:
        return (65536);

      case FL_TYPE_ATMEL_25F512:
        return (32768);

      case FL_TYPE_UNKNOWN:
        return (0);

      default:
        return (-1);
    }
  }
}
