/*
 * Holds a fixed table of four part descriptions, each with a reset address, flash geometry, MAC
 * and trid region offsets and sizes, a bimg file header offset, a count of extra boot file bytes,
 * and a magic value with its width. Every public method is static. Each looks the part up by exact
 * name through getPart and returns one field, or -1 when no part matches. The InFile variants
 * return a region address plus extraBootFileBytes.
 */
package com.tridium.platJen6lp.jenFlasher;

/* ......................................................................... */
/*		Jennic Part Numbers													     */
/* ......................................................................... */

public class JennicPartNumber {
	/**
	 * Only this entry has extra boot file bytes and a non-zero magic width. Its flash is 8 ×
	 * 0x10000 = 0x80000, and its trid region address and bimg header offset share the value 0x6C.
	 */
	static JennicPartNumber JN5148T01_part =
		new JennicPartNumber("JN5148T01",
							  0x00005E90,   // resetFuncAddr
							  0x00000008,   // numFlashSectors
							  0x00010000,   // flashSectorSize
							  0x00000010,   // macRegionAddr
							  0x00000008,   // macRegionSize
							  0x0000006C,   // tridRegionAddr
							  0x00000020,	// tridRegionSize
							  0x0000006C,	// bimgFileHdrOfst
							  0x00000004,	// extraBootFileBytes
							  0x00000004,	// magicWidthInBytes
							  0x6A46465F);	// magicNumberValue

	/**
	 * No extra boot file bytes, so the InFile getters return the plain addresses 0x30 and 0x80.
	 */
	static JennicPartNumber JN5139T01_part =
		new JennicPartNumber("JN5139T01",
			    0x000202B0,   // resetFuncAddr
				0x00000008,   // numFlashSectors
				0x00010000,   // flashSectorSize
				0x00000030,   // macRegionAddr
				0x00000020,   // macRegionSize
				0x00000080,   // tridRegionAddr
				0x00000020,	// tridRegionSize
				0x00000080,	// bimgFileHdrOfst
				0,	// extraBootFileBytes
				0,	// magicWidthInBytes
				0xffffffff);	// magicNumberValue

	/**
	 * Differs from JN5139T01_part only in flash geometry: 4 × 0x8000 = 0x20000 instead of 8 ×
	 * 0x10000.
	 */
	static JennicPartNumber JN5139T01_HDK_part =
		new JennicPartNumber("JN5139T01_HDK",
			    0x000202B0,   // resetFuncAddr
				0x00000004,   // numFlashSectors
				0x00008000,   // flashSectorSize
				0x00000030,   // macRegionAddr
				0x00000020,   // macRegionSize
				0x00000080,   // tridRegionAddr
				0x00000020,	// tridRegionSize
				0x00000080,	// bimgFileHdrOfst
				0,	// extraBootFileBytes
				0,	// magicWidthInBytes
				0xffffffff);	// magicNumberValue
	
	/**
	 * The trid address, trid size and bimg header offset are 0xffffffff, which as an int is -1,
	 * the same value the getters return for an unknown part name.
	 */
	static JennicPartNumber JN5139R1_part =
		new JennicPartNumber("JN5139R1",
								0x00003828,   // resetFuncAddr
								0x00000004,   // numFlashSectors
								0x00008000,   // flashSectorSize
								0x00000030,   // macRegionAddr
								0x00000020,   // macRegionSize
								0xffffffff,   // tridRegionAddr
								0xffffffff,   // tridRegionSize
								0xffffffff,   // bimgFileHdrOfst
								0,	          // extraBootFileBytes
								0,	          // magicWidthInBytes
								0xffffffff);  // magicNumberValue

	/**
	 * getPart scans this array in order and returns the first matching name, so a later entry with
	 * a repeated name would never be found.
	 */
	static JennicPartNumber partList[] = {
		JN5148T01_part,
		JN5139T01_part,
		JN5139T01_HDK_part,
		JN5139R1_part
	};

	/**
	 * Lookup key for getPart, compared case-sensitively with equals.
	 */
	String partNumber;
	int resetFuncAddr;
	int numFlashSectors;
	int flashSectorSize;
	int macRegionAddr;
	int macRegionSize;
	int tridRegionAddr;
	int tridRegionSize;
	int bimgFileHdrOffset;
	/**
	 * Added to macRegionAddr and tridRegionAddr by the InFile getters; 0 for every entry except
	 * JN5148T01.
	 */
	int extraBootFileBytes;
	int magicWidthInBytes;
	int magicNumberValue;

	/*--------------------------------------------------------------------------
	 * getPart()
	 *--------------------------------------------------------------------------
	 */
	public static JennicPartNumber getPart(String partName) {
		
		// A null partName never matches, since equals(null) is false, and falls through to the
		// null result. A match returns the shared table entry itself.
		for (int i = 0; i < partList.length; ++i) {
			if (partList[i].partNumber.equals(partName)) {
				return (partList[i]);
			}
		}
		return (null);
	}

	/*--------------------------------------------------------------------------
	 * getResetAddr()
	 *--------------------------------------------------------------------------
	 */
	public static int getResetAddr(String partName) {
		JennicPartNumber part = getPart(partName);
		// Every getter repeats this lookup, so each call is a linear scan of partList. Code in
		// this package needing several fields can call getPart once and read the returned entry's
		// fields.
		return (part == null ? -1 : part.resetFuncAddr);
	}

	/*--------------------------------------------------------------------------
	 * getNumSectors()
	 *--------------------------------------------------------------------------
	 */
	public static int getNumSectors(String partName) {
		JennicPartNumber part = getPart(partName);
		return (part == null ? -1 : part.numFlashSectors);
	}

	/*--------------------------------------------------------------------------
	 * getSectorSize()
	 *--------------------------------------------------------------------------
	 */
	public static int getSectorSize(String partName) {
		JennicPartNumber part = getPart(partName);
		return (part == null ? -1 : part.flashSectorSize);
	}

	/*--------------------------------------------------------------------------
	 * getMacRegionAddr()
	 *--------------------------------------------------------------------------
	 */
	public static int getMacRegionAddr(String partName) {
		JennicPartNumber part = getPart(partName);
		return (part == null ? -1 : part.macRegionAddr);
	}

	/*--------------------------------------------------------------------------
	 * getMacRegionAddrInFile()
	 *--------------------------------------------------------------------------
	 */
	public static int getMacRegionAddrInFile(String partName) {
		JennicPartNumber part = getPart(partName);
		// For JN5148T01 this gives 0x10 + 4 = 0x14; for the JN5139 parts it equals
		// getMacRegionAddr.
		return (part == null ? -1 : part.macRegionAddr + part.extraBootFileBytes);
	}

	/*--------------------------------------------------------------------------
	 * getMacRegionSize()
	 *--------------------------------------------------------------------------
	 */
	public static int getMacRegionSize(String partName) {
		JennicPartNumber part = getPart(partName);
		return (part == null ? -1 : part.macRegionSize);
	}

	/*--------------------------------------------------------------------------
	 * getTridRegionAddr()
	 *--------------------------------------------------------------------------
	 */
	public static int getTridRegionAddr(String partName) {
		JennicPartNumber part = getPart(partName);
		return (part == null ? -1 : part.tridRegionAddr);
	}

	/*--------------------------------------------------------------------------
	 * getTridRegionAddrInFile()
	 *--------------------------------------------------------------------------
	 */
	public static int getTridRegionAddrInFile(String partName) {
		JennicPartNumber part = getPart(partName);
		// For JN5148T01 this gives 0x6C + 4 = 0x70; for JN5139R1 it gives 0xffffffff + 0, still
		// -1.
		return (part == null ? -1 : part.tridRegionAddr + part.extraBootFileBytes);
	}

	/*--------------------------------------------------------------------------
	 * getTridRegionSize()
	 *--------------------------------------------------------------------------
	 */
	public static int getTridRegionSize(String partName) {
		JennicPartNumber part = getPart(partName);
		return (part == null ? -1 : part.tridRegionSize);
	}

	/*--------------------------------------------------------------------------
	 * getBimgFileHdrOfst()
	 *--------------------------------------------------------------------------
	 */

	public static int getBimgFileHdrOfst(String partName) {
		JennicPartNumber part = getPart(partName);
		return (part == null ? -1 : part.bimgFileHdrOffset); 
	}

	/*--------------------------------------------------------------------------
	 * getExtraBootFileBytes()
	 *--------------------------------------------------------------------------
	 */

	public static int getExtraBootFileBytes(String partName) {
		JennicPartNumber part = getPart(partName);
		return (part == null ? -1 : part.extraBootFileBytes); 
	}

	/*--------------------------------------------------------------------------
	 * getMagicWidth()
	 *--------------------------------------------------------------------------
	 */

	public static int getMagicWidth(String partName) {
		JennicPartNumber part = getPart(partName);
		return (part == null ? -1 : part.magicWidthInBytes); 
	}

	/*--------------------------------------------------------------------------
	 * getMagicNumber()
	 *--------------------------------------------------------------------------
	 */

	public static int getMagicNumber(String partName) {
		JennicPartNumber part = getPart(partName);
		// The JN5139 parts store 0xffffffff here, so this returns -1 for them just as for an
		// unknown name.
		return (part == null ? -1 : part.magicNumberValue); 
	}

	/*--------------------------------------------------------------------------
	 * Constructor
	 *--------------------------------------------------------------------------
	 */
	JennicPartNumber(String partNumber,
			int resetFuncAddr,
			int numFlashSectors,
			int flashSectorSize,
			int macRegionAddr,
			int macRegionSize,
			int tridRegionAddr,
			int tridRegionSize,
			int bimgFileHdrOffset,
			int extraBootFileBytes,
			int magicWidthInBytes,
			int magicNumberValue)
	{
		// Stores each argument without checks, in the same order as the table entries list their
		// values.
		this.partNumber = partNumber;
		this.resetFuncAddr = resetFuncAddr;
		this.numFlashSectors = numFlashSectors;
		this.flashSectorSize = flashSectorSize;
		this.macRegionAddr = macRegionAddr;
		this.macRegionSize = macRegionSize;
		this.tridRegionAddr = tridRegionAddr;
		this.tridRegionSize = tridRegionSize;
		this.bimgFileHdrOffset = bimgFileHdrOffset;
		this.extraBootFileBytes = extraBootFileBytes;
		this.magicWidthInBytes = magicWidthInBytes;
		this.magicNumberValue = magicNumberValue;
	}

}
