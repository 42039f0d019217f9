/*
 * Holds the one-byte message type codes of the Jennic boot loader protocol as constants, and maps
 * a code back to its constant name. Apart from the acknowledge code, the codes come in
 * request/response pairs where the response is the request plus one. The pairs run in three
 * blocks: 0x01 to 0x10, 0x1d to 0x26, and 0x2c to 0x2d. Any code that falls outside these blocks
 * has no constant and no name.
 */
package com.tridium.platJen6lp.jenFlasher;

/**
 *  BootLdrMsgType lists the Jennic boot loader message type codes.
 */

public class BootLdrMsgType
{
    /**
     * Acknowledge has no request partner and stands alone ahead of the first request/response
     * pair.
     */
    public static final byte TYPE_ACKNOWLEDGE =                0x00;
    public static final byte TYPE_READ_REQUEST =               0x01;
    public static final byte TYPE_READ_RESPONSE =              0x02;
    public static final byte TYPE_WRITE_REQUEST =              0x03;
    public static final byte TYPE_WRITE_RESPONSE =             0x04;
    public static final byte TYPE_SET_CS_REQUEST  =            0x05;
    public static final byte TYPE_SET_CS_RESPONSE  =           0x06;
    public static final byte TYPE_FL_ERASE_REQUEST =           0x07;
    public static final byte TYPE_FL_ERASE_RESPONSE =          0x08;
    public static final byte TYPE_FL_PROG_REQUEST =            0x09;
    public static final byte TYPE_FL_PROG_RESPONSE =           0x0a;
    public static final byte TYPE_FL_READ_REQUEST =            0x0b;
    public static final byte TYPE_FL_READ_RESPONSE =           0x0c;
    public static final byte TYPE_FL_SECTOR_ERASE_REQUEST =    0x0d;
    public static final byte TYPE_FL_SECTOR_ERASE_RESPONSE =   0x0e;
    public static final byte TYPE_FL_WRITE_SR_REQUEST =        0x0f;
    public static final byte TYPE_FL_WRITE_SR_RESPONSE =       0x10;

    /**
     * Codes 0x11 through 0x1c are not defined here, so toString gives null for them.
     */
    public static final byte TYPE_RAM_WRITE_REQUEST =          0x1d;
    public static final byte TYPE_RAM_WRITE_RESPONSE =         0x1e;
    public static final byte TYPE_RAM_READ_REQUEST =           0x1f;
    public static final byte TYPE_RAM_READ_RESPONSE =          0x20;
    public static final byte TYPE_RUN_REQUEST =                0x21;
    public static final byte TYPE_RUN_RESPONSE =               0x22;
    public static final byte TYPE_FL_READ_SR_REQUEST =         0x23;
    public static final byte TYPE_FL_READ_SR_RESPONSE =        0x24;
    public static final byte TYPE_FL_READ_ID_REQUEST =         0x25;
    public static final byte TYPE_FL_READ_ID_RESPONSE =        0x26;
    
    /**
     * Codes 0x27 through 0x2b are skipped as well, so this pair sits apart from the block above.
     */
    public static final byte TYPE_FL_SELECT_FLASH_TYPE_REQ  =  0x2c;
    public static final byte TYPE_FL_SELECT_FLASH_TYPE_RESP =  0x2d;
    
    /**
     * Every constant is below 0x80, so widening it to int for the case labels keeps its value. For
     * example, 0x0a matches TYPE_FL_PROG_RESPONSE. A byte above 0x7F passed unmasked becomes
     * negative and matches nothing, and a masked byte above 0x7F has no case either.
     */
    public static String toString(int type)
    {
        switch (type)
        {
	        case TYPE_ACKNOWLEDGE:
	            return "TYPE_ACKNOWLEDGE";
	        case TYPE_READ_REQUEST:
	            return  "TYPE_READ_REQUEST";
	        case TYPE_READ_RESPONSE:
	            return  "TYPE_READ_RESPONSE";
	        case TYPE_WRITE_REQUEST:
	            return  "TYPE_WRITE_REQUEST";
	        case TYPE_WRITE_RESPONSE:
	            return  "TYPE_WRITE_RESPONSE";
	        case TYPE_SET_CS_REQUEST:
	            return  "TYPE_SET_CS_REQUEST";
	        case TYPE_SET_CS_RESPONSE:
	            return  "TYPE_SET_CS_RESPONSE";
	        case TYPE_FL_ERASE_REQUEST:
	            return  "TYPE_FL_ERASE_REQUEST";
	        case TYPE_FL_ERASE_RESPONSE:
	            return  "TYPE_FL_ERASE_RESPONSE";
	        case TYPE_FL_PROG_REQUEST:
	            return  "TYPE_FL_PROG_REQUEST";
	        case TYPE_FL_PROG_RESPONSE:
	            return  "TYPE_FL_PROG_RESPONSE";
	        case TYPE_FL_READ_REQUEST:
	            return  "TYPE_FL_READ_REQUEST";
	        case TYPE_FL_READ_RESPONSE:
	            return  "TYPE_FL_READ_RESPONSE";
	        case TYPE_FL_SECTOR_ERASE_REQUEST:
	            return  "TYPE_FL_SECTOR_ERASE_REQUEST";
	        case TYPE_FL_SECTOR_ERASE_RESPONSE:
	            return  "TYPE_FL_SECTOR_ERASE_RESPONSE";
	        case TYPE_FL_WRITE_SR_REQUEST:
	            return  "TYPE_FL_WRITE_SR_REQUEST";
	        case TYPE_FL_WRITE_SR_RESPONSE:
	            return  "TYPE_FL_WRITE_SR_RESPONSE";
	        case TYPE_RAM_WRITE_REQUEST:
	            return  "TYPE_RAM_WRITE_REQUEST";
	        case TYPE_RAM_WRITE_RESPONSE:
	            return  "TYPE_RAM_WRITE_RESPONSE";
	        case TYPE_RAM_READ_REQUEST:
	            return  "TYPE_RAM_READ_REQUEST";
	        case TYPE_RAM_READ_RESPONSE:
	            return  "TYPE_RAM_READ_RESPONSE";
	        case TYPE_RUN_REQUEST:
	            return  "TYPE_RUN_REQUEST";
	        case TYPE_RUN_RESPONSE:
	            return  "TYPE_RUN_RESPONSE";
	        case TYPE_FL_READ_SR_REQUEST:
	            return  "TYPE_FL_READ_SR_REQUEST";
	        case TYPE_FL_READ_SR_RESPONSE:
	            return  "TYPE_FL_READ_SR_RESPONSE";
	        case TYPE_FL_READ_ID_REQUEST:
	            return  "TYPE_FL_READ_ID_REQUEST";
	        case TYPE_FL_READ_ID_RESPONSE:
	            return  "TYPE_FL_READ_ID_RESPONSE";
	
	        case TYPE_FL_SELECT_FLASH_TYPE_REQ:
	            return  "TYPE_FL_SELECT_FLASH_TYPE_REQ";
	        case TYPE_FL_SELECT_FLASH_TYPE_RESP:
	            return  "TYPE_FL_SELECT_FLASH_TYPE_RESP";
	        // Unlisted codes such as 0x11 or 0x27 fall through to here, so callers get null rather
	        // than an exception and must check for it before using the name.
	        default:
	            break;
        }

        return null; // The given type code has no name
    }

}
