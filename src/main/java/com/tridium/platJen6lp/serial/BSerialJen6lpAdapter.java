/*
 * Adapter that moves raw frames, control messages and JIP datagrams over a serial link through a
 * JenserComm. init starts the link, createSocket binds SerialJennicSocket objects to ports held in
 * openPorts, and send wraps a socket's datagram for the link. Incoming traffic arrives through
 * four receive callbacks. Raw frames, control replies and unsolicited control messages each go on
 * their own bounded queue for a blocking reader, while JIP datagrams go straight to the socket
 * bound to their destination port.
 */
package com.tridium.platJen6lp.serial;

import com.tridium.platJen6lp.BJen6lpAdapter;
import com.tridium.platJen6lp.I6lpSocket;
import com.tridium.platJen6lp.JenserConst;
import com.tridium.platJen6lp.JipDatagram;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.util.Iterator;

import javax.baja.log.Log;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.ByteArrayUtil;
import javax.baja.util.IntHashMap;
import javax.baja.util.Queue;
import javax.baja.util.QueueFullException;

/*
 * Jennic Access for serial Jennic devices.
 */
public class BSerialJen6lpAdapter extends BJen6lpAdapter implements JenserConst
{
	/**
	 * Transient, read-only counters on the component; JenserComm copies its txCount and
	 * txDelayCount into the first two only every tenth frame, so they can lag by up to nine
	 * frames.
	 */
	public final static Property txCount = newProperty(Flags.TRANSIENT | Flags.READONLY, 0, null);
	public final static Property txDelayCount = newProperty(Flags.TRANSIENT | Flags.READONLY, 0, null);
	public final static Property rxCount = newProperty(Flags.TRANSIENT | Flags.READONLY, 0, null);
	public final static Property rxErrors = newProperty(Flags.TRANSIENT | Flags.READONLY, 0, null);

	public int getTxCount() { return getInt(txCount); }
	public void setTxCount(int v) { setInt(txCount, v, null); } 
	public int getTxDelayCount() { return getInt(txDelayCount); }
	public void setTxDelayCount(int v) { setInt(txDelayCount, v, null); } 
	public int getRxCount() { return getInt(rxCount); }
	public void setRxCount(int v) { setInt(rxCount, v, null); } 
	public int getRxErrors() { return getInt(rxErrors); }
	public void setRxErrors(int v) { setInt(rxErrors, v, null); } 
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BSerialJen6lpAdapter.class);

	protected JenserComm comm;
	
	/**
	 * coordOk gates send(), which drops datagrams without error while it is false; both flags are
	 * set at the end of init and cleared by close.
	 */
	boolean coordOk = false;
	boolean initComplete = false;

	// Used for sending control packets. Some control packets received may not be in response
	// to out control packet. It may solicited event from owner (coordinator). 
	private Queue controlQ;
	// unsolicited control messages queue
	private Queue unsCtrlQ;
	private Queue rxFrameQ;
	/**
	 * Start of the scan in the no-argument createSocket; it only moves upward, so a port freed
	 * below it is reused only through createSocket(port).
	 */
	private int nextPort = 1025;
	private IntHashMap openPorts = new IntHashMap();
	Object ctrlLock = new Object();

	public static Log log = Log.getLog("sedona.plat.jen6lp"); 

	public void init() throws Exception
	{
		// Repeated init calls do nothing until close resets the flag; if the license check throws,
		// comm is not created and both flags stay false.
		if (initComplete) return;

		Sys.getLicenseManager().checkFeature("tridium", "jennic");

		comm = new JenserComm(this);
		comm.start();
		coordOk = true;
		initComplete = true;
	}

	/**
	 * Skips ports already bound, e.g. with 1025 and 1026 taken it binds 1027. nextPort is left on
	 * the returned port, which the next call's scan steps past.
	 */
	public I6lpSocket createSocket() throws IOException
	{
		while (openPorts.get(nextPort) != null) ++nextPort;
		return createSocket(nextPort);
	}

	public I6lpSocket createSocket(int port) throws IOException
	{
		// A bound port raises BindException rather than replacing the existing socket.
		if (openPorts.get(port) != null)
			throw new BindException("Port in use");

		SerialJennicSocket s = new SerialJennicSocket(port, this);
		openPorts.put(port, s);
		return s;
	}

	public void close() throws Exception
	{
		// Sockets are closed and forgotten before the link stops; since initComplete is reset,
		// init can later start a fresh link.
		Iterator it = openPorts.iterator();
		while (it.hasNext())
		{
			SerialJennicSocket s = (SerialJennicSocket) it.next();
			s.close();
		}
		openPorts.clear();
		comm.stop();
		comm = null;
		coordOk = false;
		initComplete = false;
	}
	
  public void updateIpv4ToMac154Table(byte[] ipv4Ip)
  {
  }

  public void send154Frame(byte[] buf) throws IOException
  {
    comm.txBuffer(JSP_TYPE_15_4_TX, buf);
  }

  public byte[] receive154Frame() throws IOException
  {
		// Blocks until rx154 queues a frame; an interrupt surfaces as InterruptedIOException.
		try
		{
			// -1 waits without timeout
			return (byte[]) rxFrameQ.dequeue(-1);
		}
		catch (InterruptedException e)
		{
			throw new InterruptedIOException();
		}
  }

  public byte[] sendRcvControlMsg(byte[] ctrlMsg, int timeout) throws IOException
  {
		try
		{
			byte[] recvd = null;
			// Holding ctrlLock across send and wait keeps one request in flight at a time, so the
			// reply taken from controlQ is matched to this request.
			synchronized (ctrlLock)
			{
				log.trace("Send ctrl msg");
				if (log.isTraceOn()) ByteArrayUtil.hexDump(ctrlMsg, 0, ctrlMsg.length);
	      // A reply left from an earlier request that timed out is dropped first.
	      controlQ.clear();
	      comm.txBuffer(JSP_TYPE_CONTROL, ctrlMsg);
	      // A zero timeout sends without waiting and returns null; otherwise a null result means
	      // no reply arrived before the timeout.
	      if (timeout == 0) return null;
	      recvd = (byte[]) controlQ.dequeue(timeout);
        if (recvd == null) log.trace("********************TIMEOUT************************");
        log.trace("Dequeue controlQ size" + controlQ.size() + " " + recvd);
			}
			return recvd;
		}
		catch (InterruptedException e)
		{
			throw new InterruptedIOException();
		}
	}

  public byte[] receiveUnsCtrlMsg() throws IOException
  {
  	try
  	{
  		// Unlike receive154Frame, an interrupt here returns null instead of throwing.
  		return (byte[]) unsCtrlQ.dequeue(-1);
  	}
  	catch (InterruptedException e)
  	{
  		return null;
  	}
  }

  void send(int port, DatagramPacket datagram) throws IOException
	{
		if (!coordOk) return;
		// The destination socket port is encoded into the buffer, which is then sent as a
		// JSP_TYPE_JIP_GW packet.
		byte[] datagramBuf = JipDatagram.encodeJenNet(port, datagram);
		if (log.isTraceOn())
		{
			log.trace("TX " + datagram.getAddress().toString() + ":0x" + Integer.toHexString(datagram.getPort()));
			ByteArrayUtil.hexDump(datagram.getData(), 0, datagram.getLength());
		}
		comm.txBuffer(JSP_TYPE_JIP_GW, datagramBuf);
	}

	void removeSocket(int port)
	{
		openPorts.remove(port);
	}
	
  /////////////////////////////////////////////////////
  // Rx callbacks
  /////////////////////////////////////////////////////
  
  void rx154(byte[] buf)
  {
		try
		{
			// Once 16 frames wait unread, each further frame is dropped after its stack trace is
			// printed.
			rxFrameQ.enqueue(buf);
		}
		catch (QueueFullException e)
		{
			e.printStackTrace();
		}
  }

	void rxJip(byte[] buf)
	{
		try
		{
			// A buffer that decodeJenNet cannot decode gives null and is dropped without a log
			// entry.
			JipDatagram datagram = JipDatagram.decodeJenNet(buf);
			if (datagram == null) return;
			int port = datagram.getDestPort();

			if (log.isTraceOn())
			{
				log.trace("RX " + datagram.getSrcAddr().toString() + ":0x" + Integer.toHexString(port));
				if (log.isTraceOn()) ByteArrayUtil.hexDump(datagram.getData(), 0, datagram.getData().length);
			}
			
			// Routes by destination port; with no socket bound there, the packet is logged, dumped
			// to stdout and discarded.
			SerialJennicSocket s = (SerialJennicSocket) openPorts.get(port);
			if (s == null)
			{
				log.error("Recd serial Jennic packet on unknown port: " + port);
				System.out.println("----- DISCARDED MSG -----");
				ByteArrayUtil.hexDump(buf, 0, buf.length);
				System.out.println("-------------------------");
			}
			else s.rxDatagram(datagram);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

  void rxControl(byte[] buf)
  {
		try
		{
			// Replies land here for sendRcvControlMsg; a reply that arrives after its timeout
			// stays queued until the next request clears the queue.
			controlQ.enqueue(buf);
	    log.trace("ctrl message rcvd: " + controlQ.size() + " " + buf);
			if (log.isTraceOn()) ByteArrayUtil.hexDump(buf, 0, buf.length);
		}
		catch (QueueFullException e)
		{
			e.printStackTrace();
		}
  }

  void rxUnsCtrl(byte[] buf)
  {
  	try
		{
	    log.trace("unsol. control msg rcvd:");
			if (log.isTraceOn()) ByteArrayUtil.hexDump(buf, 0, buf.length);
			// Holds up to 100 messages; if no one calls receiveUnsCtrlMsg the queue fills and
			// later messages are dropped with a stack trace.
			unsCtrlQ.enqueue(buf);
		}
		catch (QueueFullException e)
		{
			e.printStackTrace();
		}
  }
  
  public Log getLog()
  {
  	return log;
  }
  
	//////////////////////////////////////////////////////////////////////////
	// Constructor
	//////////////////////////////////////////////////////////////////////////

	public BSerialJen6lpAdapter()
	{
		this("COM4");
	}

	public BSerialJen6lpAdapter(String osName)
	{
		super(osName);
		// The queues are created here, not in init, so they exist before the link starts. Their
		// sizes set how many items each holds before a callback drops the next one.
		rxFrameQ = new Queue(16);
		controlQ = new Queue(16);
		unsCtrlQ = new Queue(100);
	}
    
}
