/*
 * Drives a device's serial boot loader to identify, erase, program, read and start its flash.
 * Every request goes through sendFlashRequest, which wraps the payload in a length byte and an XOR
 * checksum. Every reply is collected by getSerialResponse, which unwraps the same framing and
 * returns the message-type byte followed by the reply body. The high-level routines split large
 * reads and writes into packets of at most 128 bytes and publish percent complete through static
 * progress fields and an optional listener. All state is static and shared, and
 * doReadAndSetFlashType must run first, because the sector size, sector count and every address
 * check derive from the flash type code it stores.
 */
package com.tridium.platJen6lp.jenFlasher;

import java.io.IOException;

public class JennicBootLdr {

    /**
     * Return codes of the routines below; most failures are reported by throwing
     * JennicBootLdrException rather than by returning FAILED.
     */
    final static int SUCCESS = 0;
    final static int FAILED  = -1;

    /**
     * Base address sent with the select-flash-type request.
     */
    final static int FL_BASE_ADDRESS = 0;
    /**
     * At most this many data bytes go into one program or read packet, which also fits the single
     * length byte of a read request.
     */
    final static int FL_MAX_PKT_SIZE = 128;

    /**
     * Percent complete of the current read or write. Both are reset to 0 when a transfer starts
     * and set to 100 once it finishes, so after an exception they keep the last partial value.
     */
    static int readProgress  = 100;
    static int writeProgress = 100;
    /**
     * Notified with each new progress value when non-null; reads and writes share it.
     */
    static JenFlashScripter.ProgressListener progListener = null;

    /**
     * Flash type code reported by the device, -1 until doReadAndSetFlashType succeeds; sector
     * size, sector count and all range checks are looked up from it.
     */
    static int flashTypeCode = -1;


    /**
     * Status codes the boot loader puts in the second byte of a reply. They are byte values, so
     * 0xff through 0xf6 are -1 through -10 in Java.
     */
    public static final byte STATUS_OK                  =(byte)0x00;
    public static final byte STATUS_NOT_SUPPORTED       =(byte)0xff;
    public static final byte STATUS_WRITE_FAIL          =(byte)0xfe;
    public static final byte STATUS_INAVLID_RESPONSE    =(byte)0xfd;
    public static final byte STATUS_CRC_ERROR           =(byte)0xfc;
    public static final byte STATUS_ASSERT_FAIL         =(byte)0xfb;
    public static final byte STATUS_USER_INTERRUPT      =(byte)0xfa;
    public static final byte STATUS_READ_FAIL           =(byte)0xf9;
    public static final byte STATUS_TST_ERROR           =(byte)0xf8;
    public static final byte STATUS_AUTH_ERROR          =(byte)0xf7;
    public static final byte STATUS_NO_RESPONSE         =(byte)0xf6;

    /**
     * A reply byte is sign-extended when passed as int, so 0xfe arrives as -2 and matches
     * STATUS_WRITE_FAIL. Any value without a case yields null.
     */
    public static String statusString(int status) {
      switch (status) {
        case STATUS_OK :                return "STATUS_OK";
        case STATUS_NOT_SUPPORTED :     return "STATUS_NOT_SUPPORTED";
        case STATUS_WRITE_FAIL :        return "STATUS_WRITE_FAIL";
        case STATUS_INAVLID_RESPONSE :  return "STATUS_INAVLID_RESPONSE";
        case STATUS_CRC_ERROR :         return "STATUS_CRC_ERROR";
        case STATUS_ASSERT_FAIL :       return "STATUS_ASSERT_FAIL";
        case STATUS_USER_INTERRUPT :    return "STATUS_USER_INTERRUPT";
        case STATUS_READ_FAIL :         return "STATUS_READ_FAIL";
        case STATUS_TST_ERROR :         return "STATUS_TST_ERROR";
        case STATUS_AUTH_ERROR :        return "STATUS_AUTH_ERROR";
        case STATUS_NO_RESPONSE :       return "STATUS_NO_RESPONSE";
       }
       return null;
    }


    ///////////////////////////////////////////
    //  Utility methods
    ///////////////////////////////////////////


    static String tHS(byte b) {
        // Masking with 0xFF drops the sign extension, so (byte)0xfe prints as fe, and single
        // digits get a leading zero, e.g. 0x0a gives 0a.
        String s = Integer.toHexString(0x00FF & b);
        if (s.length() == 1) return "0" + s;
        return s;
    }

    static int unsgn(byte b) {
        // Maps the signed byte range onto 0..255, e.g. -2 becomes 254.
        if (b < 0) return 256 + b;
        else return b;
    }

    static void pause(int millis) {
        // An interruption is printed and swallowed, so the pause simply ends early.
        try { Thread.sleep(millis); } catch (InterruptedException e) {
            System.out.println("Sleep interrupted by exception " + e);
        }
    }

    static int getSectorSize() {
        return JennicFlashType.getSectorSize(flashTypeCode);
    }

    static int getNumSectors() {
        return JennicFlashType.getNumSectors(flashTypeCode);
    }

    static long getMaxAddr() {
        // Size of the whole flash in bytes; the int product is widened to long only after
        // multiplying.
        return  getSectorSize() * getNumSectors();
    }

    public static boolean isValidSector(int sector) {
        boolean valid = false;
        if ((sector >= 0)  &&  (sector < getNumSectors())) valid = true;
        return valid;
    }

    public static boolean isValidAddr(long addr) {
        boolean valid = false;
        // The upper bound is exclusive, because getMaxAddr is one past the last byte.
        if ((addr >= 0)  &&  (addr < getMaxAddr())) valid = true;
        return valid;
    }

    /**
     * Gets the starting byte address of the designated sector.
     * @return byte address of the start of the sector, or -1 for
     * an invalid sector number.
     */
    public static long getSectorAddr(int sector) {
        // Sector n starts at n times the sector size, e.g. sector 3 with 64 KB sectors starts at
        // 0x30000.
        if (!isValidSector(sector)) return -1;
        return (getSectorSize() * sector);
    }

    public static int getReadProgress()  { return readProgress;  }

    public static int getWriteProgress() { return writeProgress; }


    ///////////////////////////////////////////
    //  High level flash routines
    ///////////////////////////////////////////


    static int processBulkEraseRequest(JenFlasher.BiDirPort port)
                                                  throws JennicBootLdrException {
        byte[] response = null;
        byte[] request = new byte[1];
        // Single-byte request with no parameters; the reply must carry the erase-response type and
        // STATUS_OK in its second byte.
        request[0] = BootLdrMsgType.TYPE_FL_ERASE_REQUEST;   // bulk erase request

        System.out.println("Sending bulk erase request - waiting for reply");
        sendFlashRequest(port, request, request.length);
        // allow one second per 128 KB of flash, plus one
        int seconds = ((getNumSectors() * getSectorSize()) / (128 * 1024)) + 1;
        // For example, 8 sectors of 32 KB make 256 KB, giving 2 + 1 = 3 seconds; the integer
        // division rounds down, so any flash under 128 KB gets 1 second.
        System.out.println("\t(timeout in "+seconds+" secs)");
        response = getSerialResponse(port, 1000 * seconds);
        if (response == null) {
            throw new JennicBootLdrException("No response from bulk erase request");
        }
        else if (response[0] != BootLdrMsgType.TYPE_FL_ERASE_RESPONSE) {
            throw new JennicBootLdrException(
              "Error in response code, received 0x" + tHS(response[0]));
        }
        else if (response[1] != STATUS_OK) {
            throw new JennicBootLdrException(
              "Bulk erase failed (" + statusString(response[1]) + ')');
        }

        return SUCCESS;
    }


    static int processSectorEraseRequest(JenFlasher.BiDirPort port, int sector)
                                                  throws IOException {
        // Checked before sending because the sector number travels in a single byte.
        if ((sector < 0) || (sector >= getNumSectors())) {
            throw new JennicBootLdrException("Invalid sector number " + sector);
        }

        byte[] response = null;
        byte[] request = new byte[2];
        request[0] = BootLdrMsgType.TYPE_FL_SECTOR_ERASE_REQUEST;  // sector erase request
        request[1] = (byte)sector;

        System.out.println("Sending sector " + sector + " erase request");
        sendFlashRequest(port, request, request.length);

        // A sector erase gets a fixed two-second window regardless of sector size.
        response = getSerialResponse(port, 2000);
        if (response == null) {
            throw new JennicBootLdrException("No response from sector erase request");
        }
        else if (response[0] != BootLdrMsgType.TYPE_FL_SECTOR_ERASE_RESPONSE) {
            throw new JennicBootLdrException(
              "Error in response code, received 0x" + tHS(response[0]));
        }
        else if (response[1] != STATUS_OK) {
            throw new JennicBootLdrException(
              "Sector erase failed (" + statusString(response[1]) + ')');
        }

        return SUCCESS;
    }


    /**
     * Writes a buffer of data to flash.
     * @param startIndex index in data of the first byte to write
     */
    static int doWriteFlashMemory(
                            JenFlasher.BiDirPort port,
                            long flashAddr, byte[] data, int startIndex)
                                                         throws IOException {
        System.out.println(
          "Programming flash starting at addr 0x"+Long.toHexString(flashAddr));

        // Number of bytes from startIndex to the end of data.
        int length = data.length - startIndex;

        // Rounded up and used only for the log message, e.g. 300 bytes gives 300/128 = 2, and 256
        // < 300 bumps it to 3. The loop below may send more packets, because avoidBadBoundary can
        // shorten them.
        int segments = length/FL_MAX_PKT_SIZE;
        if ((FL_MAX_PKT_SIZE * segments) < length) segments++;
        int lastIndex = startIndex;

        if (segments > 1) {
            System.out.print("Splitting " + length + " bytes of data into ");
            System.out.println(segments + " segments.");
        }

        long startAddr = flashAddr;
        // Writing 0x100 bytes at 0x3FF00 into a 0x40000-byte flash gives endAddr 0x40000, which
        // passes the check below.
        long endAddr   = flashAddr + length;
        // endAddr is one past the last byte, so data may end exactly at the top of flash.
        if (endAddr > getMaxAddr()) {
            throw new JennicBootLdrException("Data will not fit in flash.");
        }

        // The listener sees 0 before the first packet so a display can reset.
        writeProgress = 0;
        if (progListener != null) progListener.progress(writeProgress);

        int segCount = 0;
        // remain counts unsent bytes. Together with lastIndex it tracks the position in data,
        // while flashAddr tracks the position in flash.
        int remain = data.length - lastIndex;
        int thisLen = FL_MAX_PKT_SIZE;
        int status = SUCCESS;

        // Ends when flashAddr has advanced by length bytes. Each pass sends one packet no larger
        // than 128 bytes and no longer than the distance to the next 256-byte boundary.
        while (flashAddr < (startAddr + length)) {

            // handle truncated last segment
            thisLen = Math.min(remain, FL_MAX_PKT_SIZE);

            // Avoid data crossing every 256 byte boundary
            thisLen = avoidBadBoundary(flashAddr, thisLen);

            // Copies out exactly the bytes for this packet so the request carries no padding.
            byte[] flashData = new byte[thisLen];
            System.arraycopy(data, lastIndex, flashData, 0, flashData.length);

            System.out.print("Segment "+segCount + " addr " +
                             "0x" + Long.toHexString(flashAddr));
            // The carriage return keeps the console progress on one line.
            System.out.print("  ("+writeProgress+" %)    \r");

            status = processProgramFlashRequest(port, flashAddr, flashData);

            int attempts = 0;
            int maxAttempts = 20;
            // A negative status is retried up to 20 more times with the same address and packet;
            // exceptions thrown by the request propagate at once and are not retried.
            while ((status < 0) && (attempts++ < maxAttempts)) {
                status = processProgramFlashRequest(port, flashAddr, flashData);
            }

            // Only on success do both cursors advance by the packet actually sent, which keeps
            // flash and buffer offsets in step.
            if (status >= 0) {
                flashAddr     += flashData.length;
                lastIndex     += flashData.length;

                remain = data.length - lastIndex;
                segCount++;

                // The cast applies to the difference before the multiply, e.g. 128 bytes done of
                // 1000 gives 12800/1000 = 12 percent.
                writeProgress = (int)(flashAddr - startAddr)*100/length;
                if (progListener != null) progListener.progress(writeProgress);
            }
            else {
                // processProgramFlashRequest exceeded maxAttempts
                throw new JennicBootLdrException(
                  "\nFailed writing flash at address 0x" +
                  Long.toHexString(flashAddr));
            }
        }
        System.out.println(
          "Write progress = " + writeProgress + " %          ");
        // Reported as 100 when done, including when length is 0 and the loop never ran.
        writeProgress = 100;
        if (progListener != null) progListener.progress(writeProgress);
        System.out.println("\nDone sending data to flash.");
        // Returns the status of the last packet, or the initial SUCCESS when there was nothing to
        // write.
        return status;
    }


    static int processProgramFlashRequest(JenFlasher.BiDirPort port, long flashAddr,
                                          byte[] buf) throws IOException {

        // Negative addresses and a null buffer are refused before anything is sent.
        if ((flashAddr < 0) || (buf == null)) {
            throw new JennicBootLdrException("Bad program flash request");
        }

        byte[] response = null;
        // Layout is the type byte, four address bytes, then the data.
        byte[] request = new byte[5 + buf.length];
        request[0] = BootLdrMsgType.TYPE_FL_PROG_REQUEST;   // program flash request
        // The address goes out little-endian, low byte first, so 0x00012345 is sent as 45 23 01
        // 00.
        request[1] = (byte)(flashAddr & 0x000000FF);
        request[2] = (byte)((flashAddr >> 8) & 0x000000FF);
        request[3] = (byte)((flashAddr >> 16) & 0x000000FF);
        request[4] = (byte)((flashAddr >> 24) & 0x000000FF);
        System.arraycopy(buf, 0, request, 5, buf.length);

        sendFlashRequest(port, request, request.length);
        // One second per packet, each carrying at most 128 data bytes.
        response = getSerialResponse(port, 1000);
        if (response == null) {
            throw new JennicBootLdrException("No response from program flash request");
        }
        else if (response[0] != BootLdrMsgType.TYPE_FL_PROG_RESPONSE) {
            throw new JennicBootLdrException(
              "Error in response code, received 0x" + tHS(response[0]));
        }
        else if (response[1] != STATUS_OK) {
            throw new JennicBootLdrException(
              "Program flash failed (" + statusString(response[1]) +
              ") at address 0x" + Long.toHexString(flashAddr));
        }
        return SUCCESS;
    }


    static byte[] doReadFlashMemory(JenFlasher.BiDirPort port,
                                    long flashAddr, int length) throws IOException {

        // A negative length or a start outside the flash returns null without touching the port. A
        // length of 0 yields an empty array with no packets sent.
        if (length < 0) {
            return null;
        }
        else if ((flashAddr < 0) || (flashAddr >= getMaxAddr())) {
            return null;
        }

        byte[] bigBuf = new byte[length];
        long   startAddr = flashAddr;
        int    lastIndex = 0;

        // Rounded up to whole packets, e.g. 200 bytes gives 1, then 2 because 128 < 200.
        int segments = bigBuf.length/FL_MAX_PKT_SIZE;

        // if packet does not evenly align with MAX_PKT_SIZE, increment segments

        if ((FL_MAX_PKT_SIZE * segments) < bigBuf.length) segments++;
        if (segments > 1) {
            System.out.print("Splitting " + bigBuf.length + " byte request into ");
            System.out.println(segments + " segments.");
        }

        readProgress = 0;
        if (progListener != null) progListener.progress(readProgress);

        for (int i=0; i<segments; i++) {
            // Every packet is 128 bytes except a shorter final one; reads do not apply the
            // 256-byte boundary rule used for writes.
            int segLen = Math.min((bigBuf.length-lastIndex), FL_MAX_PKT_SIZE);

            System.out.print("Segment "+i + " addr " +
                             "0x" + Long.toHexString(flashAddr));
            System.out.print("  ("+readProgress+" %)    \r");

            byte[] buf = processReadFlashRequest(port, flashAddr, segLen);

            // The cursors advance by what the device returned, which can differ from segLen; a
            // null or empty reply aborts the whole read.
            if ((buf != null) && (buf.length > 0)) {
                System.arraycopy(buf, 0, bigBuf, lastIndex, buf.length);
                flashAddr += buf.length;
                lastIndex += buf.length;
                readProgress = (int)(flashAddr - startAddr)*100/length;
                if (progListener != null) progListener.progress(readProgress);
            }
            else
              throw new JennicBootLdrException(
                "\nError reading flash at address 0x" +
                Long.toHexString(flashAddr));
        }
        System.out.println("Read progress = " + readProgress + " %          ");
        readProgress = 100;
        if (progListener != null) progListener.progress(readProgress);
        System.out.println("\nDone reading data from flash.");
        return bigBuf;
    }


    static byte[] processReadFlashRequest(JenFlasher.BiDirPort port,
                                          long flashAddr, int len) throws IOException {

        byte[] response = null;
        // Layout is the type byte, four little-endian address bytes, then the length in one byte.
        byte[] request = new byte[6];
        request[0] = BootLdrMsgType.TYPE_FL_READ_REQUEST;  // read flash request
        request[1] = (byte)(flashAddr & 0x000000FF);
        request[2] = (byte)((flashAddr >> 8) & 0x000000FF);
        request[3] = (byte)((flashAddr >> 16) & 0x000000FF);
        request[4] = (byte)((flashAddr >> 24) & 0x000000FF);
        request[5] = (byte)(len & 0x00FF);

        sendFlashRequest(port, request, request.length);
        // Each read packet gets a three-second window.
        response = getSerialResponse(port, 3000);
        if (response == null) {
            throw new JennicBootLdrException("No response from read flash request");
        }
        else if (response[0] != BootLdrMsgType.TYPE_FL_READ_RESPONSE) {
            throw new JennicBootLdrException(
              "Error in response code, received 0x" + tHS(response[0]));
        }
        else if (response.length > 2) {
          // Byte 0 is the reply type and byte 1 is skipped, so the flash data starts at index 2; a
          // reply of two bytes or fewer returns null.
          byte[] flashData = new byte[response.length-2];
          System.arraycopy(response, 2, flashData, 0, flashData.length);
          return flashData;
        }
        return null;
    }


    static int processRunRequest(JenFlasher.BiDirPort port, long flashAddr) throws IOException {

        byte[] response = null;
        // Five-byte request holding the type byte, then the little-endian start address for
        // execution.
        byte[] request = new byte[5];
        request[0] = BootLdrMsgType.TYPE_RUN_REQUEST;  // run request
        request[1] = (byte)(flashAddr & 0x000000FF);
        request[2] = (byte)((flashAddr >> 8) & 0x000000FF);
        request[3] = (byte)((flashAddr >> 16) & 0x000000FF);
        request[4] = (byte)((flashAddr >> 24) & 0x000000FF);

        sendFlashRequest(port, request, request.length);
        // Checksum mismatches and truncation are not reported for this reply.
        response = getSerialResponse(port, 3000, false);
        // The length is checked here before byte 1 is read below.
        if ((response == null) || (response.length < 2)) {
            throw new JennicBootLdrException("No response from Run request");
        }
        else if (response[0] != BootLdrMsgType.TYPE_RUN_RESPONSE) {
            throw new JennicBootLdrException(
              "Error in response code, received 0x" + tHS(response[0]));
        }
        System.out.println("Received response from run request.");

        // Status is checked only after the reply type has been confirmed and logged.
        if (response[1] != STATUS_OK) {
            throw new JennicBootLdrException(
              "Error in Run request: " + statusString(response[1]));
        }
        System.out.println("Status==OK after run request.");

        return SUCCESS;
    }


    ///////////////////////////////////////////
    //  Midlevel flash routines
    ///////////////////////////////////////////


    /**
     * Method to find out what type of flash is on this device, then setup
     * the boot loader to operate on this type of flash.
     */
    static int doReadAndSetFlashType(JenFlasher.BiDirPort port) throws IOException {

        // Stored in the shared field first, since the printout and the erase, write and read range
        // checks all look up sizes from it.
        flashTypeCode = processReadFlashIdRequest(port);

        if (flashTypeCode == -1) {
            throw new JennicBootLdrException("Unknown flash type");
        }

        System.out.print("\nFlash type " + JennicFlashType.toString(flashTypeCode));
        System.out.println(":\tSector size = 0x" +
                           Integer.toHexString(getSectorSize()) +
                           ", "+getNumSectors() + " sectors");

        // Order matters: the boot loader is told the flash type and base before writes are
        // enabled.
        if (processSelectFlashTypeRequest(port, FL_BASE_ADDRESS, flashTypeCode) == SUCCESS) {
            System.out.println("Successfully set flash type for boot loader.\n");
        }
        else {
            throw new JennicBootLdrException("Could not set flash type for boot loader");
        }

        // Every failure in this chain throws, so SUCCESS comes back only when identification,
        // selection and write enable all succeeded.
        if (doEnableFlashWrites(port) != SUCCESS) {
            throw new JennicBootLdrException("Failed to enable writing to flash.");
        }

        return SUCCESS;
    }



    static byte processReadFlashIdRequest(JenFlasher.BiDirPort port) throws IOException {

        byte[] bufReq;
        byte[] bufResp = null;

        bufReq = new byte[1];
        // One-byte request; the reply must be at least two bytes to hold type and status.
        bufReq[0] = BootLdrMsgType.TYPE_FL_READ_ID_REQUEST;   // read flash id request

        sendFlashRequest(port, bufReq, bufReq.length);
        bufResp = getSerialResponse(port, 3000);
        if ((bufResp == null) || (bufResp.length < 2)) {
            throw new JennicBootLdrException("No response from read flash ID request");
        }
        else if (bufResp[0] != BootLdrMsgType.TYPE_FL_READ_ID_RESPONSE) {
            throw new JennicBootLdrException(
              "Error in response code, received 0x" + tHS(bufResp[0]));
        }
        else if (bufResp[1] != STATUS_OK) {
            throw new JennicBootLdrException(
              "Flash ID request failed (" + statusString(bufResp[1]) + ')');
        }
        else if (bufResp.length > 3) {
            // The two bytes after the status go to JennicFlashType.getType, whose result becomes
            // the flash type code. A reply with OK status but fewer than four bytes falls through
            // to the exception below.
            return JennicFlashType.getType(bufResp[2], bufResp[3]);
        }
        throw new JennicBootLdrException("Unexpected error in response.");
    }



    static int processSelectFlashTypeRequest(JenFlasher.BiDirPort port,
                                             long flashBase, int flashType) throws IOException {
        byte[] bufReq;
        byte[] bufResp = null;

        // Layout is the type byte, the flash type in one byte, then the four-byte little-endian
        // base address.
        bufReq = new byte[6];
        bufReq[0] = BootLdrMsgType.TYPE_FL_SELECT_FLASH_TYPE_REQ;   // select flash type request
        bufReq[1] = (byte)(flashType & 0x000000FF);
        bufReq[2] = (byte)(flashBase & 0x000000FF);
        bufReq[3] = (byte)((flashBase >> 8) & 0x000000FF);
        bufReq[4] = (byte)((flashBase >> 16) & 0x000000FF);
        bufReq[5] = (byte)((flashBase >> 24) & 0x000000FF);


        sendFlashRequest(port, bufReq, bufReq.length);
        bufResp = getSerialResponse(port, 3000);
        if ((bufResp == null) || (bufResp.length < 2)) {
            throw new JennicBootLdrException("No response from select flash type request");
        }
        else if (bufResp[0] != BootLdrMsgType.TYPE_FL_SELECT_FLASH_TYPE_RESP) {
            throw new JennicBootLdrException(
              "Error in response code, received 0x" + tHS(bufResp[0]));
        }
        else if (bufResp[1] != STATUS_OK) {
            throw new JennicBootLdrException(
              "Error in flash ID request: " + statusString(bufResp[1]));
        }

        return SUCCESS;
    }


     // Enables writing to flash by writing 0 to the flash status register.
     static int doEnableFlashWrites(JenFlasher.BiDirPort port) throws IOException {

        byte[] bufReq;
        byte[] bufResp = null;

        bufReq = new byte[2];
        bufReq[0] = BootLdrMsgType.TYPE_FL_WRITE_SR_REQUEST;   // write status register request
        bufReq[1] = 0;


        sendFlashRequest(port, bufReq, bufReq.length);
        bufResp = getSerialResponse(port, 3000);
        if ((bufResp == null) || (bufResp.length < 2)) {
            throw new JennicBootLdrException("No response from write SR request");
        }
        else if (bufResp[0] != BootLdrMsgType.TYPE_FL_WRITE_SR_RESPONSE) {
            throw new JennicBootLdrException(
              "Error in response code, received 0x" + tHS(bufResp[0]));
        }
        else if (bufResp[1] != STATUS_OK) {
            throw new JennicBootLdrException(
              "Error in write SR request: " + statusString(bufResp[1]));
        }

        return SUCCESS;
    }


    ///////////////////////////////////////////
    //  Low level flash routines
    ///////////////////////////////////////////


    /**
     * Sends a correctly formatted request to the boot loader.
     * @param jPort port to write the output request.
     * @param data actual boot loader request, WITHOUT length or
     *        checksum bytes.
     * @param len number of request bytes to follow.
     */
    static void sendFlashRequest(JenFlasher.BiDirPort jPort, byte[] data, int len) {
        // Nothing is sent for a null array or a non-positive len.
        if ((data == null) || (len <= 0)) return;

        // The length byte counts the payload plus the trailing checksum byte.
        int cmdLen = len + 1;
        // The checksum is the XOR of the length byte and each payload byte, so for a one-byte
        // payload p it is 2 ^ p.
        byte checksum = (byte)cmdLen;                     // form the checksum
        for (int i=0; i<len; i++) checksum ^= data[i];

        // Frame on the wire is length, payload, checksum. writePortArray sends the whole array, so
        // len must equal data.length for the length byte to be right.
        writePort(jPort, cmdLen);                         // write the cmd array, with
        writePortArray(jPort, data);                      // required length wrapper
        writePort(jPort, checksum);
    }


    static int getAvailBytesWait(JenFlasher.BiDirPort port, int timeout) throws IOException {
        // A non-positive timeout falls back to one second.
        if (timeout <= 0) timeout = 1000;

        int loopTime = 20;
        // The port is polled every 20 ms, so 3000 ms gives 150 polls; the result can still be 0
        // when the time runs out.
        int maxLoops = timeout / loopTime;
        int loops = 0;

        int bytes = port.getInputStream().available();
        while ((bytes <= 0) && (loops < maxLoops)) {
            pause(loopTime);
            bytes = port.getInputStream().available();
            loops++;
        }
        return bytes;
    }


    static byte[] getSerialResponse(JenFlasher.BiDirPort port, int timeout) {
        // Checks the checksum and reports problems by default.
        return getSerialResponse(port, timeout, true);
    }


    static byte[] getSerialResponse(JenFlasher.BiDirPort port, int timeout, boolean checkCRC) {
        int bytes = -1;
        int len   = -1;
        byte[] data = null;
        int    b = 0;
        int    nBytes = 0;
        boolean debug = false;

        try {
            // Waits up to the timeout for the first byte of the reply.
            bytes = getAvailBytesWait(port, timeout);

            if (bytes <= 0) {
                System.out.println(" === No bytes found on port");
                return null;
            }
            b = port.getInputStream().read();
            // The first byte is the frame length, counting the reply body plus the checksum byte,
            // matching what sendFlashRequest writes.
            len = b;
            // A zero length means no reply.
            if (b == 0) {
                System.out.println(" === Null byte found on port (no response)");
                return null;
            }
            bytes--;
            nBytes++;

            // The checksum starts from the length byte, mirroring the sender.
            byte checksum = (byte)len;

            if (debug) System.out.println(" === Receiving " + (len-1) + " byte response");

            if (debug) System.out.println("--------------------------------");
            // The returned array holds only the body (type, status, payload), without the length
            // or checksum.
            data = new byte[len-1];
            for (int i=0; i<(len-1); i++) {
                // Each missing byte triggers a fresh wait of the full timeout. If none arrives,
                // the loop stops and the remaining entries stay 0.
                if (bytes <= 0) bytes = getAvailBytesWait(port, timeout);
                if (bytes <= 0) break;
                bytes--;
                nBytes++;

                data[i] = (byte)port.getInputStream().read();
                checksum ^= data[i];
                if (debug) {
                  if (i == 0) System.out.print(" " + BootLdrMsgType.toString(data[0]));
                  else System.out.print(" " + tHS(data[i]));
                }
            }
            if (debug) System.out.println();

            // grab checksum byte

            if (bytes <= 0) bytes = getAvailBytesWait(port, timeout);
            // A checksum mismatch is only printed, and only when checkCRC is set; the data is
            // returned either way.
            if (bytes > 0) {
                byte recdChecksum = (byte)port.getInputStream().read();
                bytes--;
                nBytes++;
                if (checksum != recdChecksum) {
                    if (checkCRC) System.out.println(
                      "CRC mismatch error (" + tHS(checksum) + " != " +
                      tHS(recdChecksum) + ')');
                }
                else if (debug) {
                    System.out.println(
                      "CRC matched (" + tHS(checksum) + ')');
                }
            }
        }
        catch (IOException e) {
            // An I/O error is printed, and whatever was read so far is returned, possibly null.
            System.out.println(
              "Exception reading serial port " + port.getName() + ": " + e);
        }

        // nBytes counts the length byte, the body and the checksum. A full frame with length 5
        // therefore gives nBytes 6 and nBytes - 1 = 5, which is not flagged.
        if (checkCRC && (nBytes - 1) < len) System.out.println(
          "TRUNCATED RESPONSE: Expected " + len + " bytes, got " + (nBytes-1));
        if (debug) System.out.println("-------- Total " + nBytes + " bytes --------");
        return data;
    }



    /**
     * Reads and prints the bytes currently available on the port.
     */
    static int processSerialInput(JenFlasher.BiDirPort port) throws IOException {
        int bytes = -1;

        try {
            // Reads only what is available right now, without waiting.
            bytes = port.getInputStream().available();

            if (bytes <= 0) return SUCCESS;

            System.out.println("Port appears to have " + bytes + " bytes available.");
            System.out.println("------------------------------");
            for (int i=0; i<bytes; i++) {
                int resp = port.getInputStream().read();
                // Zero bytes are consumed but not printed.
                if (resp > 0) System.out.print(" " + tHS((byte)resp));
            }
            System.out.println();
        }
        catch (IOException e) {
            System.out.println("Exception reading serial port " + port.getName() + ": " + e);
            return FAILED;
        }

        System.out.println("-------- recd " + bytes + " bytes --------");
        return SUCCESS;
    }



    /**
     * Limits a write so that it does not cross a 256 byte boundary.
     *
     * @param flashAddr the address where the next write operation will begin at.
     * @return the number of bytes that can be written from flashAddr without
     *  crossing a boundary, at most requested.
     */
    static int avoidBadBoundary(long flashAddr, int requested) {
        int granularity = 256;
        // At 0x1F0 (496), nextIndex is 2 and the limit is 512 - 496 = 16, so a 128-byte request
        // shrinks to 16. At 0x200 the limit is 256, and 128 is kept.
        long nextIndex = (flashAddr/granularity) + 1;
        int maxLimit = (int)((nextIndex * granularity)- flashAddr);
        if (maxLimit > requested) {
            return requested;
        }
        else {
            return maxLimit;
        }
    }


    ////////////////////////////////////////////////
    //  Undergound Serial Plumbing
    ////////////////////////////////////////////////


    /**
     * Write a byte value to the specified serial port. This
     * is a low level method.
     */
    static int writePort(JenFlasher.BiDirPort jPort, int i)
    {
        // Returns -1 on a missing port or a write failure and 0 on success, printing the reason
        // instead of throwing.
        if (jPort == null) {
            System.out.println("writePort : port not open");
            return -1;
        }

        try {
            // OutputStream.write sends only the low eight bits of i, so the length and checksum
            // ints go out as single bytes.
            jPort.getOutputStream().write(i);
            return 0;
        }
        catch (IOException ioe) {
            System.out.println(
              "Error writing to port " + jPort.getName() + ": " + ioe);
            return -1;
        }
    }



  /**
   * write a byte array to the specified serial port. This
   * is a low level method
   */
  static synchronized int writePortArray(JenFlasher.BiDirPort jPort, byte[] b)
  {
    if (jPort == null) {
      System.out.println("writePortArray : port not open");
      return -1;
    }

    // An empty array counts as failure.
    if (b.length <= 0) return -1;

    for (int i=0; i<b.length; i++) {
      // Stops at the first byte that fails, leaving the rest unsent.
      if (writePort(jPort, b[i]) == -1) return -1;
    }

    return 0;
  }
}
