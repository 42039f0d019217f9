package com.tridium.platJen6lp.jenFlasher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Provides functionality for flashing Jennic LP nodes.
 * Primary entry point: JenFlasher.programTheFlash
 *
 */
public class JenFlasher {

    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    public static final int EXIT_NOW = 1;

    static String bootImageTypes = "sS";    // boot image file types
    static JenFlashFile inputFile = new JenFlashFile();
    static String EnvVarDelimiters = "%";   // treat this char as env var delim

    static String jenPartNum = "JN5139T01";

/*-----------------------------------------------------------------------------
 * These are the global data caches used for mac, tridium, sector, & arbitrary range
 *---------------------------------------------------------------------------*/

    static FlashDataCache macCache = null;
    static FlashDataCache tridCache = null;
    static FlashDataCache sectorCache = null;
    static FlashDataCache rangeCache = null;

/*-----------------------------------------------------------------------------
 * Filename & file path
 *---------------------------------------------------------------------------*/

    static String globalPath = "";      // global path gets prepended to relative filenames
    static String archFilename = null;

/*-----------------------------------------------------------------------------
 * This keeps track of "include" level so we can return properly.
 * Incremented by code processing "i".
 * Decremented when an included script has ended.
 *---------------------------------------------------------------------------*/

    static int includeLevel = 0;

/*-----------------------------------------------------------------------------
 * Name listener is told the name of the task currently in progress
 *---------------------------------------------------------------------------*/

    static JenFlashScripter.ProgressListener nameListener = null;

/*-----------------------------------------------------------------------------
 * Accessors for the region addresses and sizes of the current part number.
 *---------------------------------------------------------------------------*/

    public static long getMacRegionAddr(int sector) {
        return JennicBootLdr.getSectorAddr(sector) + 
               JennicPartNumber.getMacRegionAddr(jenPartNum);
    }

    public static int getMacLocationInFile(){
        return JennicPartNumber.getMacRegionAddrInFile(jenPartNum);
    }

    public static int getMacSize(){
        return JennicPartNumber.getMacRegionSize(jenPartNum);
    }

    public static long getTridRegionAddr(int sector) {
        return JennicBootLdr.getSectorAddr(sector) + 
               JennicPartNumber.getTridRegionAddr(jenPartNum);
    }

    public static int getTridLocationInFile(){
        return JennicPartNumber.getTridRegionAddrInFile(jenPartNum);
    }

    public static int getTridSize(){
        return JennicPartNumber.getTridRegionSize(jenPartNum);
    }

    public static int getWriteProgress(){
        return JennicBootLdr.getWriteProgress();
    }

    public static int getFileHdrSize() {
        // return the length of the magic number plus 4 data bytes
        return JennicPartNumber.getMagicWidth(jenPartNum) + JenFlashFile.HDR_DATA_WIDTH;
    }

    /***************************************************************************
     * Returns true if the given file type is a boot image type.
     **************************************************************************/

    public static boolean isBootImageType(int fileType) {
        boolean iRet = false;
        if (bootImageTypes.indexOf(fileType) >= 0) {
            iRet = true;
        }   
        return iRet;
    }

    /***************************************************************************
     * Use this to tell how many bytes at the beginning of a boot image
     * file should be skipped.
     **************************************************************************/

    public static int getBootImageOffset(){
        int iRet;
        iRet = JennicPartNumber.getExtraBootFileBytes(jenPartNum);
        if (iRet < 0) {
            iRet = 0;   // usually we don't offset from beginning of file
        }
        return iRet;
    }

/*-----------------------------------------------------------------------------
 * This method returns a pair of hex digits for the given byte.
 *---------------------------------------------------------------------------*/

    static String tHS(byte data){
        String sRet = Integer.toHexString(0xff & data);
        if (sRet.length() == 1) {
            sRet = new StringBuffer("0").append(sRet).toString();
        }
        return sRet;
    }

    static int unsgn(byte b) {
        if (b < 0){
            return (b + 256);
        }
        return b;
    }

    /***************************************************************************
     * Check that the 1st char of the given String is one of the allowed chars.
     **************************************************************************/

    static boolean argStringOk(String cmdString, String allowed) {

        // a null or empty cmdString yields false
        // a null allowed list accepts any 1st char

        if (cmdString == null || cmdString.length() <= 0){
            return false;
        }
        if (allowed == null) {
            return true;
        }
        if (allowed.indexOf(cmdString.charAt(0)) < 0){
            return false;
        }
        return true;
    }

/*-----------------------------------------------------------------------------
 * This method prints a passed-in byte array of data,
 * formatted as lines of eight space-delimited bytes of hex data which
 * start with a space and end with a newline.
 * It prints nothing for a null passed in.
 *---------------------------------------------------------------------------*/

    static void formatHex(byte[] data){
        if (data == null){
            return;
        }
        for (int i = 0; i < data.length; i++){
            if (i % 8 == 0) {
                System.out.println();
            }
            System.out.print(new StringBuffer(" ").append(tHS(data[i])).toString());
        }
        System.out.println();
    }

/*-----------------------------------------------------------------------------
 * Returns the given byte as a printable char, or "." if it isn't printable.
 *---------------------------------------------------------------------------*/

    static String pchar(byte data){
        int udata = unsgn(data);
        if ((udata >= 0x20) && (udata <= 0x7e)){
            return new StringBuffer().append((char)udata).toString();
        }
        else{
            return new String(".");
        }
    }

/*-----------------------------------------------------------------------------
 * This method prints a passed-in byte array of data,
 * formatted mimicking the 'xxd' utility, as lines of
 * sixteen space-delimited bytes of hex data alongside their corresponding ASCII
 * displayable chars (replace '.' for unprintables),
 * each line prefixed by its address.
 * It prints nothing for a null passed in.
 *---------------------------------------------------------------------------*/

    static void formatHexAsc(byte[] data){
        formatHexAsc(data, -1);
    }
    
    static void formatHexAsc(byte[] data, long startingAt) {
        
        int BYTES_PER_LINE = 16; // this could be a parm...

        if (data == null){
            return;
        }

        long startAddr;
        if (startingAt < 0) {
            startAddr = 0;
        } else {    // truncate data's starting address to line boundary
            startAddr = startingAt - (startingAt % BYTES_PER_LINE);
        }
        // For an unaligned start, startAddr is pulled back to the line boundary and the offset
        // into the line is added back here, so endAddr is one past the last data byte. Example:
        // startingAt=0x1005, 3 bytes gives startAddr=0x1000 and endAddr=0x1008.
        long endAddr = startAddr + (startingAt % BYTES_PER_LINE) + data.length;
        long dataEnd = endAddr;     // address just past the last data byte
        
        if (startingAt >= 0){
            // A partial last line is padded out to 16 columns so the ASCII column lines up; 0x1008
            // becomes 0x1010.
            if ((endAddr % BYTES_PER_LINE) != 0){
                endAddr += BYTES_PER_LINE - (endAddr % BYTES_PER_LINE);
            }   // extend endAddr to line boundary
        } else {
            // With no starting address the dump is numbered from 0 and ends exactly at the data
            // length, so no padding is added after the data.
            endAddr = data.length;
            dataEnd = data.length;
        }

        int index = 0;
        Long lineAddr = null;
        String hexLine = "";
        String ascLine = "";

        System.out.println();

        for (long a=startAddr; a<endAddr; a++){ 

                        // here we're reformatting array into hexdump style

            if ((a % BYTES_PER_LINE) == 0){
                if (lineAddr != null){  // don't flush on 1st trip (nothing in buffer)
                    System.out.printf("%08x:    %s    %s\n", lineAddr, hexLine, ascLine);
                }
                lineAddr = new Long(a);
                hexLine = "";
                ascLine = "";
            }

            // Columns before the first data byte or past the last one print as blanks, and index
            // is not advanced for them, so data[index] stays in step with real data bytes.
            if (a < startingAt || a >= dataEnd){
                hexLine = new StringBuffer(hexLine).append("   ").toString(); // 3 spaces for each missing hex
                ascLine = new StringBuffer(ascLine).append(" ").toString(); 
                continue;
            }

            hexLine = new StringBuffer(hexLine).append(' ').append(tHS(data[index])).toString();
            ascLine = new StringBuffer(ascLine).append(pchar(data[index])).toString();
            index++;
        } // end loop through data @ actual data bytes
        // The loop flushes a line only when the next one starts, so the last line is printed here.
        // lineAddr is non-null at this point only if the loop ran at least once.
        System.out.printf("%08x:    %s    %s\n", lineAddr, hexLine, ascLine);
    } // end formatHexAsc(2 param)

/*-----------------------------------------------------------------------------
 * This takes an InputStream and reads it all into one byte[].
 * Returns null if nothing is available or nothing was read.
 *---------------------------------------------------------------------------*/

    public static byte[] readAllInput(InputStream in) throws IOException{
        byte[] allData = null;
        // Only the bytes reported by available() are read, so a stream that reports 0 yields null
        // even when it holds data.
        int avail = in.available();
        if (avail <= 0){
            return allData;
        }
        // reallyRead starts at -1, so after reading avail bytes it is avail-1 and the loop reads
        // again; that extra read must return -1 (end of stream) to leave the loop.
        int reallyRead = -1;
        int numBytesRead = -1;
        byte[] serialDataInput = new byte[avail];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(avail);
        do {
            numBytesRead = in.read(serialDataInput);
            if (numBytesRead < 0){  // read() returns -1 if EOF
                break;
            }
            buffer.write(serialDataInput, 0, numBytesRead);
            reallyRead += numBytesRead;
        } while (reallyRead < avail);

        // Only no byte read at all leaves reallyRead at its -1 start value.
        if (reallyRead < 0){   // if there's not really any data
            return allData;
        }

        allData = buffer.toByteArray();
        return allData;
    } // end readAllInput(InputStream in)

/*-----------------------------------------------------------------------------
 * Bundle the in & out streams together into a single object.
 *---------------------------------------------------------------------------*/

    static public class BiDirPort{

        InputStream in;
        OutputStream out;
        String name;

        public InputStream getInputStream(){
            return in;
        }

        public OutputStream getOutputStream(){
            return out;
        }

        public String getName(){
            return name;
        }

        private final void initFields(){
            in = null;
            out = null;
            name = "NoName";
        }

        public BiDirPort(InputStream in, OutputStream out, String name)
            throws IOException{
            initFields();
            this.in = in;
            this.out = out;
            this.name = name;
        }
    }

/***********************************************************************************
 *  Initializes the boot loader, then reads commands from the given reader and
 *  processes them until quit, end of a script or error.
 *
 *  After each command the serial port is checked for data, which is printed.
 *
 **********************************************************************************/

    public static int programTheFlash(BiDirPort sport, 
            BufferedReader permFileReader, 
            boolean interactive, 
            JenFlashScripter.ProgressListener listener
            ) throws IOException, JenFlasherException {
        // Both listeners are static, so the listener set here stays in effect for every later call
        // until it is replaced.
        nameListener = listener;
        JennicBootLdr.progListener = listener;
        return programTheFlash(sport, permFileReader, interactive);
    }
    
    /**
     * This method is re-entered by the 'i' command with the included script's reader. It returns
     * to the caller when that script ends.
     */
    public static int programTheFlash(BiDirPort sport, 
            BufferedReader permFileReader, // maintain "include" level & return here
            boolean interactive) throws IOException, JenFlasherException {

        String cmd;
        int itemp = 0;
        int iret = 0;

        /*--- initialize boot loader; exit if can't ---*/

        itemp = JennicBootLdr.doReadAndSetFlashType(sport);
        // If the boot loader cannot be initialised, no command is read.
        if (itemp != SUCCESS){
            System.out.println("Could not initialize boot loader."+"  Exiting.");
            return FAILED;
        }
        else {
            System.out.println(new StringBuffer("Jennic module type currently set to default: ").append(jenPartNum).toString());
        }

        iret = itemp;
        while (iret==SUCCESS){

            /*--- prompt & get user's input choice ---*/

            if (interactive) {
                System.out.println("\nEnter command when ready (h for help):  ");
            }
            cmd = permFileReader.readLine();
            
            // End of input ends this level with EXIT_NOW, in a script as at the console.
            if (cmd == null) {
                iret = EXIT_NOW;
                break;
            }
            if (!interactive && cmd.length() > 0 && cmd.charAt(0) != '#') {
                System.out.println();       // otherwise responses smacked up against the command
            }

            /*--- process it ---*/

            try {
                iret = processCmd(sport, cmd, interactive);
            } catch (JenFlasherException e) {
                // Interactive errors are printed and the loop goes on; in a script they propagate
                // and end the whole run, including enclosing scripts.
                if (interactive)
                    System.out.println(new StringBuffer("JenFlasher command error: ").append(e).toString());
                else 
                    throw e;
            }
            // EXIT_NOW from a nested script (its end or a 'q') only pops one include level, so the
            // calling script keeps running. A 'q' or end of input ends this loop.
            if (iret==EXIT_NOW && includeLevel > 0 && cmd.charAt(0) == 'i'){
                includeLevel--;
                iret = SUCCESS;
            }

            /*--- check serial port for data arrival ---*/

            JennicBootLdr.processSerialInput(sport);

        } // end looping for user commands

    return(iret);
    } // end of loop that programs flash

/***********************************************************************************/

/*-----------------------------------------------------------------------------
 * Extracts numArgs hex byte values from the passed-in String, starting at
 * argument number ofst.  Returns null if any of them is negative.
 *---------------------------------------------------------------------------*/

    static byte[] extractHexData(String cmd, int ofst, int numArgs) throws JenFlasherException{
        byte[] data = new byte[numArgs];
        long ltemp;
        for (int i = 0; i < numArgs; i++){
            // Argument numbers count from 1, and the first word of cmd counts as argument 1.
            ltemp = extractArg(cmd, ofst + i, 16);
            if (ltemp < 0){
                return null;
            }
            // Only the low 8 bits are kept, so "1ff" is stored as 0xff.
            data[i] = (byte) ltemp;
        }
        return data;
    }

/*-----------------------------------------------------------------------------
 * This method messes with the passed-in String to figure out the value of the
 * argCnt'th whitespace-separated argument found there (parsed in the given base)
 * and returns that value as a long.  Throws if the argument is missing or invalid.
 *---------------------------------------------------------------------------*/

    static long extractArg(String cmdString, int argCnt, int base) throws JenFlasherException {
        String[] args;

        // A leading space produces an empty first element. The loop below skips it so that
        // argument numbering is the same with or without leading whitespace.
        args = cmdString.split("\\s+");
        int numSpaces = 0;
        if ((numSpaces+argCnt) > args.length)
        	throw new JenFlasherException("Not enough arguments to extract arg "+argCnt);

        while ((numSpaces < argCnt) && (args[numSpaces].trim().length()==0))
        	numSpaces++;
        
        if ((numSpaces+argCnt) > args.length)
        	throw new JenFlasherException("Not enough valid arguments");
        
        // Example: rest="b 3" splits to ["b","3"]; argCnt 2 gives index 1, the value 3.
        int ainx = numSpaces+argCnt-1;

        long lRet;
        try {
            lRet = Long.parseLong(args[ainx], base);
        } catch (NumberFormatException e) {
            throw new JenFlasherException(new StringBuffer("Invalid argument '").append(args[ainx]).append('\'').toString());
        }
        return lRet;
    }

/***********************************************************************************
 *
 * Given a passed-in String representing a command + args, process it.
 * Returns SUCCESS, FAILED or EXIT_NOW.
 *
 **********************************************************************************/

    static int processCmd(BiDirPort sport, String cmd, boolean interactive) throws IOException{
        int iret = 0;
        long ltemp;

        byte[] rbuf; 

        if ((cmd == null) || (cmd.length() == 0)){
            return(SUCCESS);    // nothing to do for empty lines
        }

        // rest is everything after the command letter; for two-letter commands its first char is
        // the sub-command letter.
        String rest = cmd.substring(1);
        if (cmd.length() > 0){  // ignore empty lines & "#" to end of line
                switch(cmd.charAt(0)){
                    case 'a':   // list memory contents

                        // An empty or unknown sub-command letter does nothing and leaves iret at
                        // SUCCESS.
                        if (!argStringOk(rest, "bmt"))
                            break;

                        iret = FAILED;
                        int sectnum = 0;
                        try {
                            // Argument 1 is the sub-command letter; argument 2 is the optional
                            // sector number.
                            sectnum = (int)extractArg(rest, 2, 10);
                        } catch (JenFlasherException e) {}     // default to sector 0

                        // do mac, if specified

                        if (rest.charAt(0)=='b' || 
                            rest.charAt(0)=='m'){                                  
                            byte[] macData = JennicBootLdr.doReadFlashMemory(
                                    sport,          //real port
                                    getMacRegionAddr(sectnum),
                                    getMacSize());
                            if (macData != null){
                                System.out.println(new StringBuffer("Flash addr=0x").append(Long.toHexString(getMacRegionAddr(sectnum))).append(" : ").toString());
                                formatHexAsc(macData, getMacRegionAddr(sectnum)); 
                                iret = SUCCESS;
                            }
                        } // end listing MAC region

                        // do trid, if specified

                        if (rest.charAt(0)=='b' || 
                            rest.charAt(0)=='t'){                                  
                            // A negative address means the current part has no tridium region.
                            if (getTridRegionAddr(sectnum) >= 0){
                                byte[] tridData = JennicBootLdr.doReadFlashMemory(
                                        sport,      //real port
                                        getTridRegionAddr(sectnum), 
                                        getTridSize());     
                                if (tridData != null){
                                    System.out.println(new StringBuffer("Flash addr=0x").append(
                                            Long.toHexString(getTridRegionAddr(sectnum))).append(" : ").toString()); 
                                    formatHexAsc(tridData, getTridRegionAddr(sectnum));
                                    iret = SUCCESS;
                                }
                            } else {
                                iret = FAILED;
                                throw new JenFlasherException(new StringBuffer(
                                        "No tridium region on '").append(
                                        jenPartNum).append("'.").toString());
                            }
                        } // end listing trid region
                        break;

                    case 'c':   // copy cached regions into file data

                        if (!argStringOk(rest, "mtb"))
                            break;

                        // do trid, if specified

                        if (rest.charAt(0)=='b' || 
                            rest.charAt(0)=='t'){                                  
                            // Copying needs both a loaded file with its type set and a cache
                            // filled by 'k'.
                            if (inputFile.isReady() && tridCache != null){
                                iret = inputFile.setTridRegionData(tridCache.data);
                            }
                            else{
                                iret = FAILED;
                            }
                            if (iret != SUCCESS){
                                throw new JenFlasherException("Failed to copy 'tridium' region into file data.");
                            }
                            System.out.println("Copied 'tridium' region into file data.");
                        }   // end copying tridium region

                        // do mac, if specified

                        if (rest.charAt(0)=='b' || 
                            rest.charAt(0)=='m'){                                  
                            if (inputFile.isReady() && macCache != null){
                                iret = inputFile.setMacRegionData(macCache.data);
                            }
                            else{
                                iret = FAILED;
                            }
                            if (iret != SUCCESS){
                                throw new JenFlasherException("Failed to copy 'mac' region into file data.");
                            }
                            System.out.println("Copied 'mac' region into file data.");
                        } // end copying mac region
                        break;

                    case 'd':   // dump cached data to a disk file

                        if (!argStringOk(rest, "rs"))
                            break;

                        // The filename is the rest of the line after the sub-command letter, with
                        // surrounding spaces trimmed.
                        String filename = rest.substring(1).trim();

                        if (rest.charAt(0)=='r'){                                  
                            if (rangeCache != null){
                                iret = JenFlashFile.writeDataToDisk(rangeCache.data, filename);
                            }
                            else{
                                iret = FAILED;
                            }
                            if (iret != SUCCESS){
                                throw new JenFlasherException(new StringBuffer("Failed to write range data to file ").append(filename).toString());
                            }
                        } // end writing range data

                        if (rest.charAt(0)=='s'){                                  
                            if (sectorCache != null){
                                iret = JenFlashFile.writeDataToDisk(sectorCache.data, filename);
                            }
                            else{
                                iret = FAILED;
                            }
                            if (iret != SUCCESS){
                                throw new JenFlasherException(new StringBuffer("Failed to write sector data to file ").append(filename).toString());
                            }
                        } // end writing sector data

                        break;

                    case 'e':   // erase flash

                        JennicBootLdr.processBulkEraseRequest(sport);
                        break;

                    case 'f':   // formerly 'zf'
                        ltemp = extractArg(rest, 1, 16);                                  

                        // 'f' writes the file data with no header.
                        iret = programFlashFromFile(sport, inputFile, ltemp, false);
                        break;

                    case 'h':       // help
                        printCmdList();
                        break;

                    case 'i':       // include another script here

                        String inputFN = rest.trim();

                        // The include file is looked up in the archive set by 'na', if one is set.
                        JenInputFile incFile = new JenInputFile(archFilename, inputFN);

                        if (!incFile.isReady()){
                            iret = FAILED;
                            throw new JenFlasherException(new StringBuffer(
                                    "File '").append(inputFN).append(
                                    "' could not be opened.").toString());
                        }

                        String execInput = new String(incFile.filedata);
                        BufferedReader nextFileReader = new BufferedReader(
                                new StringReader(execInput));

                        if (nextFileReader == null){
                            iret = FAILED;
                            throw new JenFlasherException(new StringBuffer(
                                    "Error in file '").append(
                                    inputFN).append('\'').toString());
                        }
                        includeLevel++;     // increases potential recursion
                        // The included script runs non-interactively, so any error in it throws
                        // out through this call.
                        iret = programTheFlash(sport, nextFileReader, false);
                        break;

                    case 'j':       // jump to (start of) specified address
                        ltemp = extractArg(rest, 1, 16);                                  
                        iret = JennicBootLdr.processRunRequest(
                                sport,          //real port
                                ltemp);     // jumpAddr 
                        break;


                    case 'k':   // cache trid, mac, sector or range

                        if (!argStringOk(rest, "mtbsr"))
                            break;

                        int sectorNdx = 0;
                        if (rest.charAt(0) != 'r'){
                            try {
                                // Range caching takes an address instead of a sector, so the
                                // sector argument is parsed only for other sub-commands.
                                sectorNdx = (int)extractArg(rest, 2, 10);
                            } catch (JenFlasherException e) {}     // default to sector 0
                        }

                        if (rest.charAt(0)=='b' || 
                            rest.charAt(0)=='t'){                                  
                            // The tridium cache records the header size as its offset, so restore
                            // writes back only the part after the header.
                            tridCache = FlashDataCache.make(sport, 
                                    getTridRegionAddr(sectorNdx), 
                                    getTridSize(), 
                                    getFileHdrSize());
                            if (tridCache == null){
                                iret = FAILED;
                                throw new JenFlasherException(
                                    "Failed to cache 'tridium' region.");
                            }
                        }   // end caching tridium region

                        if (rest.charAt(0)=='b' || 
                            rest.charAt(0)=='m'){                                  
                            macCache = FlashDataCache.make(sport, 
                                    getMacRegionAddr(sectorNdx), 
                                    getMacSize());
                            if (macCache == null){
                                iret = FAILED;
                                throw new JenFlasherException(
                                        "Failed to cache 'MAC' region.");
                            }
                        } // end caching mac region

                        if (rest.charAt(0)=='s'){                                  
                            sectorCache = FlashDataCache.make(sport, 
                                            JennicBootLdr.getSectorAddr(sectorNdx), 
                                            JennicBootLdr.getSectorSize());
                            if (sectorCache == null){
                                iret = FAILED;
                                throw new JenFlasherException(
                                        new StringBuffer("Failed to cache sector ").append(sectorNdx).append('.').toString());
                            }
                        } // end caching sector data

                        if (rest.charAt(0)=='r'){       // get arg's for cache cmd       
                            // Address is parsed in hex and length in decimal, as in the other
                            // commands.
                            ltemp = extractArg(rest, 2, 16);  // start address
                            int len = (int)extractArg(rest, 3, 10);  // # of bytes

                            rangeCache = FlashDataCache.make(sport, 
                                            ltemp, 
                                            len);
                            if (rangeCache == null){
                                iret = FAILED;
                                throw new JenFlasherException(new StringBuffer(
                                        "Failed to cache ").append(len).append(" bytes starting at 0x").append(Long.toHexString(ltemp)).append('.').toString());
                            }
                        } // end caching range data

                        break;

                    case 'm':   // modify or restore data in a cache

                        if (!argStringOk(rest, "bckmrstz"))
                            break;

                        // Restoring a cache that 'k' has not filled fails.
                        if (rest.charAt(0)=='b' || 
                            rest.charAt(0)=='m'){                                  
                            if (macCache != null){
                                iret = macCache.restore(sport);
                            }
                            else{
                                iret = FAILED;
                            }
                            if (iret != SUCCESS){
                                throw new JenFlasherException("Failed to restore MAC region from cache.");
                            }
                        }   // end restoring mac region

                        if (rest.charAt(0)=='b' || 
                            rest.charAt(0)=='t'){                                  
                            if (tridCache != null){
                                iret = tridCache.restore(sport);
                            }
                            else{
                                iret = FAILED;
                            }
                            if (iret != SUCCESS){
                                throw new JenFlasherException("Failed to restore tridium region from cache.");
                            }
                        }   // end restoring tridium region

                        if (rest.charAt(0)=='z'){       // restore sector data
                            if (sectorCache != null){
                                iret = sectorCache.restore(sport);
                            }
                            else{
                                iret = FAILED;
                            }
                            if (iret != SUCCESS){
                                throw new JenFlasherException("Failed to restore sector data from cache.");
                            }
                        } // end restoring sector data

                        // modify the cached data

                        if ("ckrs".indexOf(rest.charAt(0)) >= 0){   //valid modify cmd
                            // Modify commands take a decimal offset and count, then that many hex
                            // bytes. A missing data byte throws before any cache is touched.
                            int start = (int)extractArg(rest, 2, 10);  // start byte offset
                            int numBytes = (int)extractArg(rest, 3, 10);  // # of bytes
                            // extractHexData returns null on a negative byte, which modify and
                            // modbits reject.
                            byte[] modData = extractHexData(rest, 4, numBytes);
                            FlashDataCache targetCache = null;
                            switch (rest.charAt(0)){
                            case 'c':   // MAC region Cache
                                if (macCache != null){
                                    targetCache = macCache;
                                }
                                break;
                            case 'k':   // tridium region cache
                                if (tridCache != null){
                                    targetCache = tridCache;
                                }
                                break;
                            case 'r':   // arbitrary range cache
                                if (rangeCache != null){
                                    targetCache = rangeCache;
                                }
                                break;
                            case 's':   // sector data cache
                                if (sectorCache != null){
                                    targetCache = sectorCache;
                                }
                                break;
                            default:
                                System.out.println(new StringBuffer("Unexpected byte '").append(rest.charAt(0)).append("' in command.").toString());
                                break;
                            } // end getting pointer to cache
                            if (targetCache != null){
                                String[] words = rest.split("\\s+");
                                // A bare sub-command letter ("mc") means a plain copy. A second
                                // letter ("mca") selects a bitwise operation.
                                if (words[0].trim().length() == 1){   // if only 1 char
                                    iret = targetCache.modify(start, numBytes, modData);
                                }
                                else{
                                    if ("aox".indexOf(rest.charAt(1)) >= 0){   // logical operators
                                        iret = targetCache.modbits(rest.charAt(1), start, numBytes, modData);
                                    }
                                    else{
                                        System.out.println(new StringBuffer("Unexpected byte '").append(rest.charAt(1)).append("' in command.").toString());
                                    }
                                } // end else we had AND/OR/XOR ops
                            } // end targetCache found
                            else{
                                iret = FAILED;
                            }
                            if (iret != SUCCESS){
                                System.out.println(new StringBuffer("Failed to modify '").append(rest.charAt(0)).append("' cache.").toString());
                            }
                            // A failed modify is only reported; iret is reset so it never stops a
                            // script.
                            iret = SUCCESS;
                        }   // end modifying requested cache
                        break;

                    case 'n':   // set filename (no constraint as to path)
                        if (rest.startsWith("a")){
                            // An empty name clears the archive, so later files are read from disk.
                            archFilename = rest.substring(1).trim();
                            if (archFilename.length() == 0) {
                                archFilename = null;
                                System.out.println("Set archive filename to null");
                            }
                            else {
                                System.out.println(new StringBuffer("Set archive filename to ").append(archFilename).toString());
                            }
                        }
                        else {
                            filename = rest.trim();
                            // The archive must be set before the filename, because setFilename
                            // reads from the archive when one is open.
                            if (!inputFile.setArchname(archFilename) 
                                    || !inputFile.setFilename(filename)){
                                iret = FAILED;
                                throw new JenFlasherException(new StringBuffer(
                                        "File '").append(filename).append(
                                        "' could not be opened.").toString());
                            }
                        }
                        break;

                    case 'p':   // prepend path: N.b. we'll accept "c:" as a drive letter
                        // Tokens between '%' that name a system property are replaced by its
                        // value.
                        globalPath = substEnvVars(rest.trim(), EnvVarDelimiters);

                        System.out.println(new StringBuffer(
                                "Prepending relative paths with '").append(
                                globalPath).append('\'').toString());
                        break;

                    case 'q':   // quit
                        iret = EXIT_NOW;
                        break;

                    case 'r':   // read (start address in hex, # bytes in dec)

                        iret = FAILED;
                        ltemp = extractArg(rest, 1, 16);
                        int numBytes = (int)extractArg(rest, 2, 10);

                        rbuf = JennicBootLdr.doReadFlashMemory(
                                sport,          //real port
                                ltemp,          // start addr 
                                numBytes);      // size

                        if (rbuf != null){
                            System.out.println(new StringBuffer("Flash addr=0x").append(Long.toHexString(ltemp)).append(" : ").toString()); 
                            formatHexAsc(rbuf, ltemp);
                            iret = SUCCESS;
                        }
                        break;

                    case 's':   // erase sector

                        int sectorId = (int)extractArg(rest, 1, 10);
                        iret = JennicBootLdr.processSectorEraseRequest(sport, sectorId);
                        break;

                    case 't':   // set filetype

                        /*--- set filetype to 1st char of remainder of input ---*/

                        String filetypeArg = substEnvVars(rest.trim(), EnvVarDelimiters).trim();
                        if (filetypeArg.length() == 0){
                            iret = FAILED;
                            throw new JenFlasherException("No filetype given.");
                        }

                        // Only the first character after substitution is used as the filetype.
                        byte filetype = (byte)filetypeArg.charAt(0);
                        inputFile.setFiletype(filetype);
                        System.out.println(new StringBuffer("Input filetype set to '").append((char)filetype).append('\'').toString());
                        break;

                    case 'u':   // set part number

                        /*--- set part number to input arg N.b. remove any trailing blanks  ---*/

                        String partNumInput = rest.trim();
                        
                        if (partNumInput.length() == 0) {
                            System.out.println(new StringBuffer("Jennic module type currently set to: ").append(jenPartNum).toString());
                        }
                        else {
                            // The part number changes only if the part table knows it; every
                            // region accessor uses it.
                            if (JennicPartNumber.getPart(partNumInput) != null){
                                jenPartNum = partNumInput;
                                System.out.println(new StringBuffer("Jennic module type now set to: ").append(jenPartNum).toString());
                            }
                            else {
                                iret = FAILED;
                                throw new JenFlasherException(new StringBuffer("Part number '").append(partNumInput).append("' not supported.").toString());
                            }
                        }
                        break;

                    case 'v':       // verify data matches args to this command

                        long startAddr = extractArg(rest, 1, 16);
                        int numToVerify = (int)extractArg(rest, 2, 10);
                        rbuf = JennicBootLdr.doReadFlashMemory(
                                sport,          //real port
                                startAddr,          // start addr 
                                numToVerify);   // size

                        if (rbuf == null){
                            iret = FAILED;
                            throw new JenFlasherException(new StringBuffer("Could not read ").append(numToVerify).append(" bytes at 0x").append(Long.toHexString(startAddr)).toString());
                        }

                        // Expected bytes start at argument 3. The first byte that differs stops
                        // the check with an exception.
                        for (int i=0; i<numToVerify; i++){  
                            byte nextByte = (byte)extractArg(rest, 3+i, 16);
                            if (rbuf[i] != nextByte){
                                iret = FAILED;
                                throw new JenFlasherException(new StringBuffer("Flash contents do not match data at offset ").append(i).toString());
                            }
                        } // end comparing flash contents

                        if (iret!=FAILED){  // note that default iret is SUCCESS
                            System.out.println(" *** Flash contents match data *** ");
                        } 
                        break;

                    case 'w':   // write (addr, # bytes, data)

                        ltemp = extractArg(rest, 1, 16);  // start address
                        int len = (int)extractArg(rest, 2, 10);  // # of bytes
                        // A negative count makes this allocation throw.
                        byte[] data = new byte[len];

                        for (int i = 0; i < len; i++){
                             data[i] = (byte) extractArg(rest, 3+i, 16);
                        }
                        iret = JennicBootLdr.processProgramFlashRequest(
                                sport,      //real port
                                ltemp,      // start addr
                                data);      // data to program
                        break;

                    case 'z':   // program from file, with file header

                        long tempAddr = -1;
                        if (rest.length() > 0){

                            if (rest.charAt(0) == 'f'){         // 'zf'
                                iret = FAILED;
                                throw new JenFlasherException("'zf' command is deprecated. Use 'z' or 'zs' instead.");
                            }
                            else if (rest.charAt(0) == 's'){    // 'zs'
                                // For 'zs', argument 2 is the sector number, and its address is
                                // where the write starts.
                                tempAddr = JennicBootLdr.getSectorAddr((int)extractArg(rest, 2, 10));
                            }
                            else{       // 'z'
                                tempAddr = extractArg(rest, 1, 16);  
                            }

                            iret = programFlashFromFile(sport, inputFile, tempAddr, true);
                            }
                        break;

                    case '#':   // ignore this line (it's a comment)
                        break;

                    default:
                        iret = FAILED;
                        throw new JenFlasherException(new StringBuffer("Unknown command ").append(cmd.charAt(0)).append(" in ").append(cmd).toString());
                    } // end switch on user input char
            }   // end ignoring empty lines

        // In a script any FAILED result is turned into an exception, so scripts stop at the first
        // failure.
        if (!interactive && iret == FAILED) {
            throw new JenFlasherException("Script encountered error, exiting.");
        }
        
        return(iret);
    } // end processCmd

/*-----------------------------------------------------------------------------
 * Prints the list of commands.
 *---------------------------------------------------------------------------*/

    static void printCmdList(){
        System.out.println("\n=== List of commands ===\n");
        System.out.println("#  = ignore this line (comment)");
        System.out.println("ab = show both MAC and tridium regions");
        System.out.println("am = show MAC region");
        System.out.println("at = show tridium region");
        System.out.println("\t(no args)");
        System.out.println("cb = copy cached MAC & tridium data into cached file data");
        System.out.println("cm = copy mac data only");
        System.out.println("ct = copy tridium data only");
        System.out.println("dr = dump range cache data to disk file");
        System.out.println("ds = dump sector cache data to disk file");
        System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is filename");
        System.out.println("e  = erase whole flash");
        System.out.println("\t(no args)");
        System.out.println("f  = program flash address");
        System.out.println("\targ is starting address (in hex)");
        System.out.println("\tbytes will be read from file indicated on cmd line or set by 'n'");
        System.out.println("h  = help (print this list)");
        System.out.println("i  = include another script here");
        System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is filename");
        System.out.println("\tfails if file cannot be opened");
        System.out.println("j  = jump to RAM or ROM address and execute program");
        System.out.println("\targ is starting address (in hex)");
        System.out.println("kb = cache MAC & tridium regions");
        System.out.println("km = cache MAC only");
        System.out.println("kt = cache tridium only");
        System.out.println("\t(no args)");
        System.out.println("ks = cache flash sector");
        System.out.println("\targ is sector# to be cached");
        System.out.println("kr = cache arbitrary range of flash");
        System.out.println("\t1st arg is starting address (in hex)");
        System.out.println("\tnext arg is #bytes to cache");
        System.out.println("mm = restore MAC region from cached values");
        System.out.println("mt = restore tridium region from cached values");
        System.out.println("mb = restore both regions from cached values");
        System.out.println("mz = restore sector data from cached values");
        System.out.println("mc = modify cached MAC region values; ");
        System.out.println("\tfirst arg is index into MAC cache to start modifying");
        System.out.println("\tnext arg is number of bytes to modify");
        System.out.println("\tremaining args are bytes to copy into MAC cache");
        System.out.println("mk = modify cached tridium region values; ");
        System.out.println("\tfirst arg is index into tridium cache to start modifying");
        System.out.println("\tnext arg is number of bytes to modify");
        System.out.println("\tremaining args are bytes to copy into tridium cache");
        System.out.println("ms = modify cached sector data; ");
        System.out.println("\tfirst arg is index into sector cache to start modifying");
        System.out.println("\tnext arg is number of bytes to modify");
        System.out.println("\tremaining args are bytes to copy into sector cache");
        System.out.println("mr = modify cached range data; ");
        System.out.println("\tfirst arg is index into range cache to start modifying");
        System.out.println("\tnext arg is number of bytes to modify");
        System.out.println("\tremaining args are bytes to copy into range cache");
        System.out.println("mc, mk, ms, mr may be followed by: a, o, x:");
        System.out.println("\ta = bitwise AND cached bytes with new data");
        System.out.println("\to = bitwise OR  cached bytes with new data");
        System.out.println("\tx = bitwise XOR cached bytes with new data");
        System.out.println("  (e.g. 'mca 0 1 7f' clears top bit of byte 0 of cached MAC)");
        System.out.println("n  = set filename");
        System.out.println("na = set archive filename to search for subsequent filenames");
        System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is filename");
        System.out.println("\tfails if file cannot be opened");
        System.out.println("\tblank arg for archive name turns off feature");
        System.out.println("p  = set file path");
        System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is path to be");
        System.out.println("\t\tprepended to all subsequent relative file paths");
        System.out.println("\tassumes abs paths beging with '/' or single char followed by ':'");
        System.out.println("\t(no error checking here!!)");
        System.out.println("q  = quit");
        System.out.println("r  = read flash contents");
        System.out.println("\t1st arg is starting address (in hex)");
        System.out.println("\tnext arg is #bytes to read");
        System.out.println("s  = erase flash sector");
        System.out.println("\targ is sector# to be erased");
        System.out.println("t  = set filetype");
        System.out.println("\tnext char on line (trimmed of leading/trailing spaces) is filetype");
        System.out.println("\t(no error checking here!!)");
        System.out.println("u  = set Jennic part to use");
        System.out.println("\tremainder of line (trimmed of leading/trailing spaces) is part number");
        System.out.println("\tfails if part number not supported");
        System.out.println("\tempty arg prints current setting");
        System.out.println("v  = validate N bytes at given address, fail if not equal to given bytes");
        System.out.println("\t1st arg is starting address (32 bits, hex)");
        System.out.println("\tnext arg is #bytes to compare (16 bits, dec)");
        System.out.println("\tnext N args are byte values expected (LSB first, hex)");
        System.out.println("w  = write bytes to flash address");
        System.out.println("\t1st arg is starting address (in hex)");
        System.out.println("\tnext arg is #bytes to write");
        System.out.println("\tnext N args are bytes to be written (LSB first)");
        System.out.println("z  = program flash address from file, prepended by file header");
        System.out.println("\t1st 4 bytes are starting address (in hex)");
        System.out.println("zs = program flash address from file (get starting addr from sector#)");
        System.out.println("\t1st byte is sector#");
        System.out.println();
        System.out.println("Additional bytes received from port will be printed on console");
        System.out.println("after processing each command.  If no command is entered, the");
        System.out.println("port will still be checked for new data.");
        System.out.println();
    }

/*-----------------------------------------------------------------------------
 * Process the 'f' and 'z' commands, which program flash from the input file.
 *---------------------------------------------------------------------------*/

    static int programFlashFromFile(BiDirPort sport, JenFlashFile inputFile, long startAddr, boolean writeMagic) throws IOException{
        long trueStart = startAddr;

        /*--- The file data offset is passed to doWriteFlashMemory() so the
         * file data need not be copied into a new array.
         *
         * First verify the basics
         ---*/

        if (!JennicBootLdr.isValidAddr(startAddr)){ // address is in range for Jennic part
            return FAILED;
        }

        if ((inputFile == null) || (!inputFile.isReady())){
            throw new JenFlasherException(
                    "Must have filename and type to write disk file.  No action taken.");
        }

        if (nameListener != null) {
            nameListener.taskname(inputFile.diskFilename);
        }
        System.out.println(new StringBuffer("Writing flash file to address 0x").append(Long.toHexString(startAddr)).toString());

        /*--- If writeMagic, a file header (magic number & 4 data bytes) is written too.
         *  For a boot image the header goes to the start of the sector's tridium
         *  region and the data goes to startAddr.
         *  Otherwise the header goes to startAddr and the data follows it.
         ---*/

        if (writeMagic){
            // The header stores the length in two bytes, so 0xffff is the largest length that
            // fits.
            if (inputFile.filelen > 0xffff){    // header's size field is 16 bits
                throw new JenFlasherException(
                        "File size too large for header.  No action taken.");
            }
            else{           // deal with images
                if (isBootImageType(inputFile.fftype)){
                    // For a boot image the header goes to the tridium region of the sector that
                    // holds startAddr, and the data stays at startAddr.
                    trueStart = getTridRegionAddr((int)(startAddr/JennicBootLdr.getSectorSize()));
                }
                else{
                    trueStart = startAddr;
                    // For other files the header takes the first getFileHdrSize() bytes and the
                    // data starts right after it.
                    startAddr = startAddr + getFileHdrSize();
                }
            }
        } // end if writeMagic

        // The data is written before the header.
        int success = JennicBootLdr.doWriteFlashMemory(
                sport,          //real port
                startAddr,      // flashAddr
                inputFile.filedata,
                inputFile.fdataOfst);       

        if (success != SUCCESS){
            throw new JenFlasherException("Failed to program flash from file.");
        }

        if (writeMagic){
            System.out.println(new StringBuffer(" ~~~ Writing header to flash addr 0x").append(Long.toHexString(trueStart)).toString());
            success = JennicBootLdr.doWriteFlashMemory(
                    sport,                // realport
                    trueStart,      // flashAddr
                    inputFile.getHeader(),  // bytes to write
                    0);         // offset into the array
            if (success != SUCCESS){
                throw new JenFlasherException("Could not write file header to flash.");
            }

            // The cached tridium copy gets the new header too, so a later restore or copy keeps it
            // in step with flash.
            if (isBootImageType(inputFile.fftype) && (tridCache != null)){
                tridCache.modify(0, getFileHdrSize(), inputFile.getHeader());
            }
        }

        System.out.println(new StringBuffer("Successfully wrote ").append(inputFile.diskFilename).append(" to flash (len=").append(inputFile.getFilesize()).append(").").toString());
        return SUCCESS;
        } // end programFlashFromFile

/*---------------------------------------------------------------------------*
 * JenInputFile is a class meant for req'ing a named file (on disk or in an
 * archive) & making its contents available as a byte array.
 *---------------------------------------------------------------------------*/

    static class JenInputFile{

        String diskFilename;
        byte[] filedata;
        int filelen;    // length of actual data
        ZipFile archive;

/*-----------------------------------------------------------------------------
 * return true once file data has been loaded
 *---------------------------------------------------------------------------*/

        boolean isReady(){

            // this checks only for its data array being loaded

            boolean bRet = false;
            if (filedata != null){
                bRet = true;
            }
            return bRet;
        }   // end isReady()

/*-----------------------------------------------------------------------------
 * set & open archive; it stays open until a file has been read from it
 * Assume filenames beginning with '/' or '<one_char>:' are abs.
 * Throw an exception here because the file is read from the open archive
 *---------------------------------------------------------------------------*/

        boolean setArchname(String filename) throws JenFlasherException{
            boolean bRet = true;
            if (filename == null) {
                archive = null;
                return bRet;
            }

            String tempFN = substEnvVars(filename, EnvVarDelimiters);
            // A name starting with a letter, digit, '_' or '.' whose second char is not ':' is
            // taken as relative and gets globalPath in front.
            if (tempFN.matches("[a-zA-Z_0-9\\.].*") && !tempFN.startsWith(":", 1)){
                tempFN = new StringBuffer().append(globalPath).append(tempFN).toString();
            }

            try{
                archive = new ZipFile(tempFN);
            } catch (IOException e){
                throw new JenFlasherException(new StringBuffer("Could not open archive file ").append(tempFN).toString());
            }
            return bRet;
        }

/*-----------------------------------------------------------------------------
 * set & open file
 * Assume filenames beginning with '/' or '<one_char>:' are abs.
 * Return false if null name sent in or no filedata was loaded
 *---------------------------------------------------------------------------*/

        boolean setFilename(String filename)  throws JenFlasherException{
            boolean bRet = false; 
            if (filename == null){
                return bRet;
            }

            String tempFN = substEnvVars(filename, EnvVarDelimiters);
            if (tempFN.matches("[a-zA-Z_0-9\\.].*") && !tempFN.startsWith(":", 1)){
                tempFN = new StringBuffer().append(globalPath).append(tempFN).toString();
            }
            // A failed read leaves filedata null, and the earlier filename and length stay as they
            // were.
            filedata = extractFileContents(tempFN);

            if (filedata != null){
                diskFilename = tempFN;
                filelen = filedata.length;
                System.out.println(new StringBuffer(" ==> Just extracted ").append(filelen).append(" bytes from file: ").append(diskFilename).toString());
                bRet = true;
            }
            return bRet;
        }   // end setFilename()

/*-----------------------------------------------------------------------------
 * open file (or archive entry) & return its contents.
 * Return null if no name was given or nothing could be read.
 * Throw an exception if the file is not found or there's a read error.
 *---------------------------------------------------------------------------*/

        byte[] extractFileContents(String filename) throws JenFlasherException{
            byte[] bRet = null; 
            if (filename == null){
                return bRet;
            }

            System.out.print(new StringBuffer("Extracting contents of file ").append(filename).toString());
            if (archive != null){
                System.out.println(new StringBuffer(" from archive ").append(archive.getName()).toString());
            } else {
                System.out.println();
            }

            try {
                InputStream in;
                if (archive == null){
                    in = new FileInputStream(filename);
                } else {
                    // Entry names are matched exactly as given, after the path is prefixed.
                    ZipEntry entry = archive.getEntry(filename);
                    if (entry == null){
                        throw new FileNotFoundException();
                    }
                    in = archive.getInputStream(entry);
                }
                try {
                    bRet = JenFlasher.readAllInput(in);
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e){
                String msg = new StringBuffer("File ").append(filename).append(" not found").toString();
                if (archive != null) {
                    msg = new StringBuffer().append(msg).append(" in archive ").append(archive.getName()).toString();
                }
                throw new JenFlasherException(msg);
            } catch (IOException e){
                String msg = new StringBuffer("Exception reading file ").append(filename).toString();
                if (archive != null) {
                    msg = new StringBuffer().append(msg).append(" in archive ").append(archive.getName()).toString();
                }
                msg = new StringBuffer().append(msg).append(": ").append(e).toString();
                throw new JenFlasherException(msg);
            } finally {
                try {
                    if (archive != null) archive.close();   // each archive is opened for one file
                } catch (IOException e) {}
            }
            return bRet;
        }   // end extractFileContents()

/*-----------------------------------------------------------------------------
 * write a byte array to disk.
 *---------------------------------------------------------------------------*/

        static int writeDataToDisk(byte[] filedata, String diskFilename) throws JenFlasherException{
            int iret = FAILED;
            if (diskFilename == null){
                return iret;
            }

            System.out.println(new StringBuffer("Writing flash data to file ").append(diskFilename).toString());
            System.out.println("WARNING: file system may add extra chars at EOF.");

            try{    // attempt to create file to hold downloaded bytes
                FileOutputStream writer = new FileOutputStream(diskFilename);
                try {
                    writer.write(filedata);
                } finally {
                    writer.close();
                }
            } catch (FileNotFoundException e){
                System.err.println(new StringBuffer("File ").append(diskFilename).append(" could not be opened").toString());
                return iret;
            } catch (IOException e) {
                throw new JenFlasherException(new StringBuffer("Exception writing to file ").append(diskFilename).append(": ").append(e).toString());
            }
            iret = SUCCESS;
            return iret;
            } // end writeDataToDisk()

        private final void initFields(){
            filedata = null;
            filelen = -1;
            archive = null;
        }

        JenInputFile(){
            initFields();
        }

        JenInputFile(String filename) throws JenFlasherException{
            initFields();
            this.setFilename(filename);
        }

        JenInputFile(String archFilename, String filename) throws JenFlasherException{
            initFields();
            this.setArchname(archFilename);
            this.setFilename(filename);
        }

        } // end static class JenInputFile

/*-----------------------------------------------------------------------------
 * This JenFlashFile is a class which extends JenInputFile with a filetype,
 * flags and data offset, so the file data can be written to flash together
 * with a file header.
 *---------------------------------------------------------------------------*/

    static class JenFlashFile extends JenInputFile{

        int fftype;
        int fflags;
        int fdataOfst;  // offset of the 1st byte of file data to write

        final static int HDR_DATA_WIDTH = 4;   // data bytes following the magic number

        int getFiletype(){
            return fftype;
        }

        int getFileflags(){
            return fflags;
        }

        int getFilesize(){
            return filelen;
        }

        byte[] getHeader(){
            byte[] fileHdr = new byte[getFileHdrSize()];

            int magWord = JennicPartNumber.getMagicNumber(jenPartNum);
            int magWidth = JennicPartNumber.getMagicWidth(jenPartNum);
            int i;
            for (i = 0; i < magWidth; i++){ // byte-ize the magic #, MSB first
                // The magic number is stored most significant byte first; width 2 and 0x1234 gives
                // 12 34.
                fileHdr[magWidth-1-i] = (byte)magWord;
                magWord >>>= 8;
            }
            // After the magic bytes come type, flags, then the 16-bit length, high byte first.
            fileHdr[i] = (byte)fftype;
            fileHdr[i+1] = (byte)fflags;
            fileHdr[i+2] = (byte)(filelen >> 8); // high byte of filelen
            fileHdr[i+3] = (byte)filelen;
            return fileHdr;
        }

        boolean isReady(){
            // 255 marks a file whose type has not been set, so it is not ready to write.
            if (fftype == 255){
                return false;
            }
            // returns true if there's filedata
            boolean bRet = false;
            if (filedata != null){
                bRet = true;
            }
            return bRet;
        }   // end isReady()

/*-----------------------------------------------------------------------------
 * This changes filetype of an existing object (i.e. when file opened)
 * Return false if no data file (or name) has been opened yet, true if data ready.
 *---------------------------------------------------------------------------*/

        boolean setFiletype(byte filetype){
            // The argument is a signed byte, so comparing it with 255 is never true and this
            // return is never taken.
            if (filetype == 255){
                return false;
            }
            fftype = filetype;
            fdataOfst = 0;

            if (isBootImageType(filetype)){
                int boiOfst = JenFlasher.getBootImageOffset();
                fdataOfst = ((boiOfst < 0) ? 0 : boiOfst);
            }

            boolean bRet = false;
            if (filedata != null) {
                filelen = filedata.length - fdataOfst;  // skipped bytes aren't counted in filelen
                bRet = true;
            }
            return bRet;
        }   // end setFiletype()

/*-----------------------------------------------------------------------------
 * A file loaded after its type was set skips the same boot image bytes.
 *---------------------------------------------------------------------------*/

        boolean setFilename(String filename) throws JenFlasherException{
            boolean bRet = super.setFilename(filename);
            if (bRet){
                filelen = filelen - fdataOfst;  // skipped bytes aren't counted in filelen
            }
            return bRet;
        }

/*-----------------------------------------------------------------------------
 * This method copies the given MAC data into this object's filedata array data.
 * It copies the 1st n bytes of input data, where n is the smaller of the
 * input length and the MAC region size.
 * We can't check the MAC data for correctness ...seems OK to just copy .
 * Return 0 for success, -1 for fail
 *---------------------------------------------------------------------------*/

        int setMacRegionData(byte[] macData){
            int iRet = FAILED;
            if ((filedata == null) || (macData == null)){
                return iRet;
            }
            iRet = SUCCESS;

            int macLen = (macData.length < getMacSize() ? 
                                    macData.length :
                                    getMacSize()
                         );
            System.out.println(new StringBuffer(" ### Copying ").append(macLen).append(" bytes of MAC data to file, starting at offset 0x").append(Integer.toHexString(getMacLocationInFile())).toString());
            // The MAC bytes go to the part's file offset for the MAC region; the file array must
            // be long enough for that offset plus macLen.
            System.arraycopy(macData, 0, filedata, getMacLocationInFile(), macLen);
            return iRet;
        }   // end setMacRegionData

/*-----------------------------------------------------------------------------
 * This method copies the given Tridium data into this object's filedata array data.
 * It copies the 1st n bytes of input data, where n is the smaller of the
 * input length and the tridium region size.
 * The 1st fhSize bytes are the file header; they are set to all 0xff's first.
 * Return 0 for success, -1 for fail
 *---------------------------------------------------------------------------*/

        int setTridRegionData(byte[] tridData){
            int iRet = FAILED;
            if ((filedata == null) || (tridData == null) || (tridData.length < getFileHdrSize())){
                return iRet;
            }
            iRet = SUCCESS;

            for (int i=0; i < getFileHdrSize(); i++){   // set aside file header bytes
                // Header bytes are overwritten in the caller's cache array too, not only in the
                // copy.
                tridData[i] = (byte)0xff;
            }
            int tridLen = (tridData.length < getTridSize() ? 
                                    tridData.length :
                                    getTridSize()
                         );
            System.out.println(new StringBuffer(" ### Copying ").append(tridLen).append(" bytes of trid data to file, starting at offset 0x").append(Integer.toHexString(getTridLocationInFile())).append("   (fh=").append(getFileHdrSize()).append(')').toString());
            System.arraycopy(tridData, 0, filedata, getTridLocationInFile(), tridLen);
            return iRet;
        }   // end setTridRegionData

/*-----------------------------------------------------------------------------
 * Constructors. JenFlashFile is a subclass; its superclass is JenInputFile.
 *---------------------------------------------------------------------------*/

        private final void initFields(){
            fftype = 0;
            fflags = 0;
            fdataOfst = 0;
        }

        JenFlashFile(){
            initFields();
            // 255 marks the filetype as not yet set.
            fftype = 255;
            fflags = 0xfd;
        }

        JenFlashFile(byte filetype, String filename) throws JenFlasherException{
            this();
            this.setFilename(filename);
            this.setFiletype(filetype);
        }

        JenFlashFile(byte filetype, String archFilename, String filename) throws JenFlasherException{
            this();
            this.setArchname(archFilename);
            this.setFilename(filename);
            this.setFiletype(filetype);
        }

        } // end static class JenFlashFile

    static class FlashDataCache{

        static final int OP_AND = 'a';
        static final int OP_OR = 'o';
        static final int OP_XOR = 'x';

        long addr;
        byte[] data;
        int len;
        int ofst;   // used for restore only.  Length is get from "data"

        static FlashDataCache make(BiDirPort sport, long addr, int len, int ofst) throws IOException, JenFlasherException{
            FlashDataCache fdc = make(sport, addr, len);
            // The offset is how many leading bytes restore skips, for example the file header of
            // the tridium region.
            fdc.ofst = ofst;
            return fdc;
        }

        static FlashDataCache make(BiDirPort sport, long addr, int len) throws IOException, JenFlasherException{
            System.out.println(new StringBuffer("Caching ").append(len).append(" from flash beginning at 0x").append(Long.toHexString(addr)).toString());
            FlashDataCache fdc = new FlashDataCache();
            if (nameListener != null) {
                nameListener.taskname("Reading flash");
            }
            fdc.data = JennicBootLdr.doReadFlashMemory(sport, addr, len);
            if (fdc.data == null){
                throw new JenFlasherException(new StringBuffer("Could not read ").append(len).append(" from flash.").toString());
            }
            fdc.addr = addr;
            // len is the number of bytes actually read, and modify and modbits check ranges
            // against it.
            fdc.len = fdc.data.length;      // may be shorter than len
            return fdc;
        }

/*-----------------------------------------------------------------------------
 * Copies modLen bytes of modBytes into the cache at the given index.
 * Return 0 for success, -1 if the range doesn't fit into the cache.
 *---------------------------------------------------------------------------*/

        int modify(int index, int modLen, byte[] modBytes){
            // A negative modLen passes the check and makes arraycopy throw.
            if (modBytes == null || index < 0 || (index+modLen) > len){
                return FAILED;
            }
            System.arraycopy(modBytes, 0, data, index, modLen);
            return SUCCESS;
        }

/*-----------------------------------------------------------------------------
 * Combines modLen bytes of modBytes with the cache at the given index using
 * the given bitwise operator ('a', 'o' or 'x').
 * Return 0 for success, -1 if the range doesn't fit into the cache.
 *---------------------------------------------------------------------------*/

         int modbits(int op, int index, int modLen, byte[] modBytes){
            if (modBytes == null || index < 0 || (index+modLen) > len){
                return FAILED;
            }
            byte[] tempBytes = new byte[modLen];
            int i;
            for (i=0; i < modLen; i++){     // combine the requested bits
                switch(op){
                case OP_AND:   // AND operator 
                    tempBytes[i] = (byte)(modBytes[i] & data[i+index]);  
                    break;
                case OP_OR:   // OR operator 
                    tempBytes[i] = (byte)(modBytes[i] | data[i+index]);  
                    break;
                case OP_XOR:   // XOR operator 
                    tempBytes[i] = (byte)(modBytes[i] ^ data[i+index]);
                    break;
                // An unknown operator leaves zeros in tempBytes, which are then copied over the
                // cached range.
                default:
                }
            } // end transferring bits from input array to cache
            System.arraycopy(tempBytes, 0, data, index, modLen);
            System.out.println(new StringBuffer("Modified ").append(modLen).append(" bytes of cache at offset ").append(index).append(", now contains:").toString());
            System.out.println(new StringBuffer("  ").append(toString(index, modLen)).toString());   // show what cache looks like now
            return SUCCESS;
        }   // end modbits

/*-----------------------------------------------------------------------------
 * Writes the cached data back to flash, skipping the 1st ofst bytes.
 *---------------------------------------------------------------------------*/

        int restore(BiDirPort sport) throws IOException, JenFlasherException{
            int iret;
            byte[] restoreData;
            if (ofst > 0){
                // Example: 64 cached bytes with ofst 6 writes 58 bytes starting at addr+6.
                int slop = data.length - ofst;
                restoreData = new byte[slop];
                System.arraycopy(data, ofst, restoreData, 0, slop);
            } else {
                restoreData = data;
            }
            iret = JennicBootLdr.doWriteFlashMemory(
                    sport, 
                    addr + ofst,    // flashAddr
                    restoreData, 
                    0);             // offset into data to begin writing from
            if (iret != SUCCESS){
                throw new JenFlasherException("Failed to restore cached region.");
            }
            return iret;
        }   // end FlashDataCache.restore()

        public String toString(){
            return toString(0, data.length);
        }

        public String toString(int ndx, int length){
            StringBuffer sb = new StringBuffer("0x");
            for (int i=ndx; i < ndx+length; i++){
                sb.append(tHS(data[i])).append(' ');
            }
            return sb.toString().trim();
        }

        private final void initFields(){
            addr = -1;
            data = null;
            len = -1;
            ofst = 0; // only required for restore.  Length comes from "data"
        }

        FlashDataCache(){
            initFields();
        }
        } // end static class FlashDataCache

/*-----------------------------------------------------------------------------
 * Splits the given String at the delimiters and composes a new string in which
 * each token naming a system property is replaced by that property's value;
 * other tokens are kept as they are and empty tokens are dropped.
 *---------------------------------------------------------------------------*/

    static String substEnvVars(String data, String delims) {
        String oRet = new String();
        String[] elements = data.split(delims);
        for (int i=0; i < elements.length; i++){
            if (elements[i].length() > 0){
                String vString = System.getProperty(elements[i]);
                if (vString == null){
                    oRet = new StringBuffer().append(oRet).append(elements[i]).toString();
                }
                else{
                    oRet = new StringBuffer().append(oRet).append(vString).toString();
                }
            }   // else it's an empty token
        }
        return oRet;
    } // end substEnvVars()

    } // end class JenFlasher
