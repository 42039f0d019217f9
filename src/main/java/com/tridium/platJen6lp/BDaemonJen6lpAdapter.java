/*
 * Drives a coordinator radio through device files under /dev/<adapterOsName>. When /dev/jenser1 is
 * absent, init copies the firmware image to /tmp and runs jeninit.sh. It then opens the 802_15_4,
 * control and unsctrl devices and starts a CtrlMsgReader thread. Frames and unsolicited control
 * messages are read and written directly on the caller's thread. Control requests are written to
 * the control device, and sendRcvControlMsg waits on controlQ for the reply the reader thread
 * queues. init must run before any other method because they use the streams and queue it creates,
 * and close signals the reader to stop and closes all five streams.
 */
package com.tridium.platJen6lp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.log.Log;
import javax.baja.sys.BModule;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.ByteArrayUtil;
import javax.baja.util.Queue;

/**
 * Adapter that talks to the Jennic daemon through the device files
 * under /dev/&lt;adapterOsName&gt;.
 */
public class BDaemonJen6lpAdapter
  extends BJen6lpAdapter
  implements JenserConst
{
  /*-
  class BDaemonJen6lpAdapter
  {
    properties
    {
    }
  }
  -*/

  /* Generated code - Do not modify below this line */

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BDaemonJen6lpAdapter.class);

  /**
   * @return The runtime Type of this component
   */
  public Type getType() { return TYPE; }

  /**
   * Name looked up in the module's images directory, and also the name of the copy made under
   * /tmp.
   */
  private static final String FIRMWARE_FILENAME = "JN5139T01-T2070coord.bin";

////////////////////////////////////////////////////////////////
// class ivars
////////////////////////////////////////////////////////////////

  boolean initComplete;
  /**
   * The 802_15_4 device is opened as separate input and output streams on the same file;
   * receive154Frame uses only macIn and send154Frame only macOut.
   */
  private File macFile;
  private FileInputStream macIn;
  private FileOutputStream macOut;
  
  /**
   * Filled by ctrlMsgReader and drained by sendRcvControlMsg; init creates it before the reader
   * thread starts.
   */
  Queue controlQ;
  /**
   * Besides naming the device, this object is the lock that sendRcvControlMsg synchronizes on.
   */
  private File controlFile;
  private FileInputStream controlIn;
  private FileOutputStream controlOut;
  CtrlMsgReader ctrlMsgReader;
  Thread ctrlMsgThread;

  /**
   * The unsctrl device is only read, by receiveUnsCtrlMsg, so no output stream is kept for it.
   */
  private FileInputStream unsctrlIn;
  private File unsctrlFile;
  Thread unsCtrlThread;

  public BDaemonJen6lpAdapter()
  {
  }

  /**
   * Stores the device directory name; init builds every /dev path from it.
   */
  public BDaemonJen6lpAdapter(String adapterOsName)
  {
    super(adapterOsName);
  }
  
////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  public void init() throws Exception
  {
    // A second init is a no-op, so the devices and the reader thread are not opened twice.
    if (initComplete) return;
    
    // The license check runs first, before any script or device is touched.
    Sys.getLicenseManager().checkFeature("tridium", "jennic");
    log.trace("BDaemonJennicInterface init");
    
    // The existence of /dev/jenser1 is taken to mean the daemon is already running; only when it
    // is missing is the firmware copied and the init script run.
    if (!new File("/dev/jenser1").exists())
    {
      try {
        // A missing image or images directory is only logged and the script still runs; any other
        // exception from the copy leaves init.
        initFirmwareFile();
      }
      catch (FileNotFoundException fne) {
        log.error("Can't find T2070 firmware binary");
      }

  // flash the optcard & check firmware
      Process p;
      Runtime runtime = Runtime.getRuntime();

  // get /tmp/T2070.opt path+filename
      p = runtime.exec("cat /tmp/T2070.opt");
      InputStream ins = p.getInputStream();
      InputStreamReader isr = new InputStreamReader(ins);
      BufferedReader br = new BufferedReader(isr);
      // Only the first line of the cat output is used, as the option file argument to jeninit.sh.
      String optFile = br.readLine();
      br.close();
      p.waitFor();
      log.trace("T2070.opt = " + optFile);

      log.trace("init & check firmware version");
 
      // The script gets that option file and /tmp, the directory where initFirmwareFile placed the
      // firmware copy.
      p = runtime.exec("/proc/boot/ksh /sys/bin/jeninit.sh "+optFile+" /tmp");
      InputStream jenins = p.getInputStream();
      InputStreamReader jenisr = new InputStreamReader(jenins);
      BufferedReader jenbr = new BufferedReader(jenisr);
      String jendata = jenbr.readLine();
      // Only this first line is trimmed; later lines are traced as read, except that empty ones
      // are skipped.
      if (jendata != null) jendata = jendata.trim();
    // trace the script output
      while (jendata != null) { 
        if (jendata.length() != 0) log.trace(jendata);
        jendata = jenbr.readLine(); 
      }
      jenbr.close();
      // waitFor comes after the output has been read to the end, so the script is not left blocked
      // on a full output pipe.
      p.waitFor();
      log.trace("Sedona opt card init complete");
    }
    else {
      log.message("Jennic daemon already running");
    }
    
    // If the daemon has not created these devices, FileInputStream throws FileNotFoundException
    // and init ends before initComplete is set.
    macFile = new File("/dev/" + getAdapterOsName() + "/802_15_4");
    macIn = new FileInputStream(macFile);
    macOut = new FileOutputStream(macFile);
    // The queue must exist before CtrlMsgReader is built, because the reader keeps the reference
    // passed to it.
    controlQ = new Queue(16);
    controlFile = new File("/dev/" + getAdapterOsName() + "/control");
    controlIn = new FileInputStream(controlFile);
    controlOut = new FileOutputStream(controlFile);
    unsctrlFile = new File("/dev/" + getAdapterOsName() + "/unsctrl");
    unsctrlIn = new FileInputStream(unsctrlFile);
    ctrlMsgReader = new CtrlMsgReader(controlIn, controlQ);
    ctrlMsgThread = new Thread(ctrlMsgReader, "jen6lpCtrlMsgReader");
    ctrlMsgReader.setAlive(true);
    ctrlMsgThread.start();
    
    // Set last, so a failure anywhere above lets a later init call try again.
    initComplete = true;
  }

////////////////////////////////////////////////////////////////
// I6loWPanFacade
////////////////////////////////////////////////////////////////
  public void close() throws Exception
  {
    // The reader checks the flag only between reads, so it may still be inside a read when the
    // streams below are closed.
    ctrlMsgReader.setAlive(false);
    ctrlMsgThread.interrupt();
    macIn.close();
    macOut.close();
    // After the fields are nulled, a later send or receive call ends in a NullPointerException
    // instead of using a closed stream.
    macIn = null;
    macOut = null;
    macFile = null;
    controlIn.close();
    controlOut.close();
    controlIn = null;
    controlOut = null;
    controlFile = null;
    unsctrlIn.close();
    unsctrlIn = null;
    unsctrlFile = null;
  }
  
  public void send154Frame(byte[] f) throws IOException
  {
    // The whole array is written in one call; the trace dump runs only after the write succeeds.
    macOut.write(f);
    if (log.isTraceOn())
    {
      log.trace("send154Frame");
      ByteArrayUtil.hexDump(f, 0, f.length);
    }
  }

  public byte[] receive154Frame() throws IOException
  {
    // The whole 256-byte buffer is returned whatever the read length was, so callers cannot tell
    // the frame length from the array.
    byte[] recdFrame = new byte[256];
    int bytesRead = macIn.read(recdFrame);
    // A negative count means end of stream and becomes an IOException; a zero count still returns
    // the buffer.
    if (bytesRead < 0) throw new IOException("end of 802_15_4 device");
    if (log.isTraceOn())
    {
      log.trace("receive154Frame len = " + bytesRead);
      ByteArrayUtil.hexDump(recdFrame, 0, bytesRead);
    }
    return recdFrame;
  }

/*
 * Sends a control message and waits up to 'timeout' for the response
 * delivered by the ctrlMsgReader. The queue is cleared before sending
 * so that a stale response is not taken for this request.
 */
  public byte[] sendRcvControlMsg(byte[] ctrlMsg, int timeout) throws IOException
  {
    // Stays null when timeout is 0, in which case the method returns right after the write without
    // waiting.
    byte[] rcvdMsg = null;
    // Locking serializes callers, so each caller's clear, write and wait happen together and one
    // caller cannot take another's reply.
    synchronized (controlFile)
    {
      controlQ.clear();
      controlOut.write(ctrlMsg);
      if (log.isTraceOn())
      {
        log.trace("sendControlMsg");
        ByteArrayUtil.hexDump(ctrlMsg, 0, ctrlMsg.length);
      }
      
    // no response expected
      if (timeout == 0)
	return rcvdMsg;
      // The timeout goes unchanged to Queue.dequeue; the code treats a null result as no reply.
      try {
        rcvdMsg = (byte[])controlQ.dequeue(timeout);
      }
      catch (InterruptedException ie) {
        // continue on
        rcvdMsg = null;
      }
      // An interrupt during the wait takes the same null path, so the caller sees it as a control
      // message timeout.
      if (rcvdMsg == null)
      {
        log.error("timeout waiting for control response");
        throw new IOException("control message timeout");
      }
    }
    return rcvdMsg;
  }
 
  public byte[] receiveUnsCtrlMsg() throws IOException
  {
    // Blocks on the unsctrl device and, like receive154Frame, returns the full 256-byte array, so
    // bytes past bytesRead stay zero.
    byte[] rcvdMsg = new byte[256];
    int bytesRead = unsctrlIn.read(rcvdMsg);
    if (bytesRead < 0) 
    {
      log.error("UnsCtrlHandler bytesRead " + bytesRead);			  
      throw new IOException();
    }
    log.trace("Unsolicited ctrl msg rcvd");
    if (log.isTraceOn())
      ByteArrayUtil.hexDump(rcvdMsg, 0, bytesRead);

    return rcvdMsg;
  }

  public void updateIpv4ToMac154Table(String s)
  {
    // The ipv4map device is opened anew for each update, and the whole string is written in one
    // call using the platform default charset.
    File mapFile = new File("/dev/" + getAdapterOsName() + "/ipv4map");
    OutputStreamWriter mapWriter;
    try {
      mapWriter = new OutputStreamWriter(new FileOutputStream(mapFile));
      try { mapWriter.write(s); }
      finally { mapWriter.close(); }
    }
    catch (IOException e) {
      // Write failures are only printed; the caller gets no error.
      e.printStackTrace();
    }
  }
  
  public boolean getForceCoordRestartOnInit()
  {
    // Overrides the base class default of false.
    return true;
  }

  public Log getLog()
  {
    return log;
  }


////////////////////////////////////////////////////////////////
// Deamon specific 
////////////////////////////////////////////////////////////////
// copy the firmware image from the module to /tmp/<firmware.filename>
  
  private final void initFirmwareFile() throws Exception
  {
    // The image is read from this module's own files through TYPE, so it must be packaged under
    // /com/tridium/platJen6lp/images.
    BModule myModule = TYPE.getModule();
    BIFile imagesDir = myModule.findFile(new FilePath("/com/tridium/platJen6lp/images"));
    if (imagesDir == null)
    {
      // Both lookups throw FileNotFoundException, which init catches and logs.
      throw new FileNotFoundException();
    }
    
    BIFile firmwareFile = myModule.getChild(imagesDir, FIRMWARE_FILENAME);
    if (firmwareFile == null)
    {
      throw new FileNotFoundException();
    }
    
    InputStream firmwareFileStream = firmwareFile.getInputStream();
    BIFile firmwareCopy = BFileSystem.INSTANCE.findFile(new FilePath("/tmp/"+FIRMWARE_FILENAME));
    if (firmwareCopy == null)
    {
      firmwareCopy = BFileSystem.INSTANCE.makeFile(new FilePath("/tmp/"+FIRMWARE_FILENAME));
    }
    else
    {
      // always delete and recopy the file
      firmwareCopy.delete();
      // Any existing copy is deleted and remade, so /tmp ends up holding the module's current
      // image.
      firmwareCopy = BFileSystem.INSTANCE.makeFile(new FilePath("/tmp/"+FIRMWARE_FILENAME));
    }
    log.trace("Copying firmware file " + firmwareCopy);
    
    OutputStream firmwareCopyStream = firmwareCopy.getOutputStream();

    boolean eof = false;
    // Copies one byte per read until read returns -1.
    for (int in = 0; !eof;)
    {
      in = firmwareFileStream.read();
      if (in < 0)
      {
        eof = true;
      }
      else
      {
        firmwareCopyStream.write(in);
      }
    }
    firmwareFileStream.close();
    firmwareCopyStream.flush();
    firmwareCopyStream.close();
    log.trace("Copy file complete");
  }

////////////////////////////////////////////////////////////////
// Reader class
////////////////////////////////////////////////////////////////
  // okay to block on a read
  // pass received control messages to the sender
  class CtrlMsgReader implements Runnable
  {
    /**
     * volatile so that setAlive(false), called from close on another thread, is seen by the loop
     * in run.
     */
    volatile boolean isAlive = true;
    FileInputStream in;
    Queue q;
    
    public void setAlive(boolean alive)
    {
      isAlive = alive;
    }
    
    public boolean isAlive()
    {
      return isAlive;
    }
    
    public void run()
    {
      byte[] inBuf = new byte[256];
      // The flag is only checked between reads, so a stop takes effect after the current read
      // returns. The end of the control device or a failed read ends the reader.
      while (isAlive)
      {
        int len;
        try {
          // Each successful read is queued as one control message.
          len = in.read(inBuf);
          if (len < 0) { log.error("end of control device"); return; }
          if (log.isTraceOn())
          {
            log.trace("rxControlMsg len = " + len);
            ByteArrayUtil.hexDump(inBuf, 0, len);
          }
          if (len > 0)
          {
            // Copied into an array of exactly len bytes, so a 12-byte read queues a 12-byte array
            // and inBuf can be reused for the next read.
            byte[] recdMsg = new byte[len];
            System.arraycopy(inBuf, 0, recdMsg, 0, len);
            // If enqueue or anything other than the read throws, the exception is printed and the
            // loop goes on; an IOException ends the thread.
            q.enqueue(recdMsg);
          }
          else log.error("Null ctrl msg rcvd");
        }
        catch (IOException e) { e.printStackTrace(); return; }
        catch (Exception e) { e.printStackTrace(); }
      }
    }
    
    public CtrlMsgReader(FileInputStream in, Queue q)
    {
      this.in = in;
      this.q = q;
    }
  }
  }
