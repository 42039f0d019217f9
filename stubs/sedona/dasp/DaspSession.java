// Stand-in for the device framework's sedona.dasp.DaspSession: one authenticated DASP session over a DaspSocket.
package sedona.dasp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * DaspSession: the handshake (hello, challenge, authenticate, welcome or
 * close) and then datagrams, each fragment acknowledged and retried until
 * acknowledged, duplicates dropped, delivered in order.
 *
 * Options read from the hashtable: "dasp.username", "dasp.password",
 * "dasp.receiveTimeout" (milliseconds).
 */
public class DaspSession
{

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public DaspSession(DaspSocketInterface iface, int sessionId, InetAddress host, int port,
                     boolean clientInitiated, Hashtable options)
  {
    this.iface = iface;
    this.id = sessionId;
    this.host = host;
    this.port = port;
    this.clientInitiated = clientInitiated;
    this.options = options == null ? new Hashtable() : options;
    Object rt = this.options.get("dasp.receiveTimeout");
    if (rt != null) receiveTimeout = Long.parseLong(rt.toString());
    created = lastSend = lastReceive = DaspSocket.ticks();
    for (int i=0; i<ackTimes.length; ++i) ackTimes[i] = -1;
  }

////////////////////////////////////////////////////////////////
// Handshake
////////////////////////////////////////////////////////////////

  /**
   * The client side of the handshake: hello, then authenticate on a
   * challenge, until a welcome; a close throws DaspException with its code.
   */
  protected void connect()
    throws Exception
  {
    String user = (String)options.get("dasp.username");
    String pass = (String)options.get("dasp.password");
    if (user == null) user = "";
    if (pass == null) pass = "";

    DaspMsg hello = new DaspMsg();
    hello.setMsgType(DaspMsg.HELLO);
    hello.setSessionId(0xffff);
    hello.setRemoteId(id);
    hello.setReceiveTimeout(receiveTimeout);
    hello.setIdealMax(idealMax());
    hello.setAbsMax(absMax());
    hello.setReceiveMax(localReceiveMax());

    DaspMsg reply = exchange(hello, DaspMsg.CHALLENGE, "hello");
    if (reply.msgType() == DaspMsg.CHALLENGE)
    {
      remoteId = reply.remoteId();
      MessageDigest md = MessageDigest.getInstance(reply.digestAlgorithm());
      byte[] cred = md.digest((user + ":" + pass).getBytes("UTF-8"));
      md.update(cred);
      md.update(reply.nonce() == null ? new byte[0] : reply.nonce());

      DaspMsg auth = new DaspMsg();
      auth.setMsgType(DaspMsg.AUTHENTICATE);
      auth.setSessionId(reply.remoteId());
      auth.setUsername(user);
      auth.setDigest(md.digest());
      reply = exchange(auth, DaspMsg.WELCOME, "authenticate");
    }

    if (reply.msgType() == DaspMsg.CLOSE)
    {
      closed = true;
      closeCode = reply.errorCode();
      if (reply.errorCode() == 228)
        throw new DaspException("Authentication failed", 228);
      throw new DaspException("Connection denied", reply.errorCode());
    }
    if (reply.msgType() != DaspMsg.WELCOME)
      throw new DaspException("Expected welcome, not " + reply.msgType());
    if (reply.remoteId() >= 0) remoteId = reply.remoteId();
    opened(reply);
  }

  /**
   * Send msg up to three times and return the first session (version 1)
   * reply of the expected type or a close.
   */
  private DaspMsg exchange(DaspMsg msg, int expected, String what)
    throws Exception
  {
    for (int i=0; i<3; ++i)
    {
      send(msg);
      long until = DaspSocket.ticks() + 3000;
      while (true)
      {
        long left = until - DaspSocket.ticks();
        if (left <= 0) break;
        DaspMsg r = (DaspMsg)receiveAny(left);
        if (r == null) break;
        if (r.version() == 0) continue;
        if (r.msgType() == expected || r.msgType() == DaspMsg.WELCOME || r.msgType() == DaspMsg.CLOSE)
          return r;
      }
    }
    throw new DaspException("No response to " + what + " from " + host + ":" + port);
  }

  /**
   * The session is open: tune from the welcome (or authenticate) message.
   */
  void opened(DaspMsg m)
  {
    if (m.receiveMax() > 0) remoteReceiveMax = m.receiveMax();
    synchronized (inbox)
    {
      open = true;
      inbox.clear();
    }
  }

////////////////////////////////////////////////////////////////
// Raw messages
////////////////////////////////////////////////////////////////

  /**
   * Send one message as it is to the remote end.
   */
  public void send(DaspMsg msg)
    throws IOException
  {
    byte[] buf = new byte[1024];
    int len = msg.encode(buf);
    iface.send(new DatagramPacket(buf, len, host, port));
    lastSend = DaspSocket.ticks();
    numSent++;
  }

  /**
   * Next message received before the session opened, or null on timeout.
   */
  public DaspMessage receiveAny(long timeout)
    throws InterruptedException
  {
    long until = DaspSocket.ticks() + timeout;
    synchronized (inbox)
    {
      while (inbox.isEmpty())
      {
        long left = until - DaspSocket.ticks();
        if (left <= 0) return null;
        inbox.wait(left);
      }
      return (DaspMessage)inbox.removeFirst();
    }
  }

  /**
   * A message for this session, from the socket's reader.
   */
  void received(DaspMsg m)
  {
    lastReceive = DaspSocket.ticks();
    numReceived++;
    if (m.version() != 0 && m.ack() >= 0) ackReceived(m.ack());

    if (!open)
    {
      synchronized (inbox)
      {
        if (!open)
        {
          inbox.add(m);
          inbox.notifyAll();
          return;
        }
      }
    }

    switch (m.msgType())
    {
      case DaspMsg.DATAGRAM:
        datagramReceived(m);
        break;
      case DaspMsg.CLOSE:
        closed(m.errorCode());
        break;
      default:
        break;
    }
  }

////////////////////////////////////////////////////////////////
// Datagrams
////////////////////////////////////////////////////////////////

  /**
   * Send data reliably; data longer than idealMax goes in several fragments.
   */
  public void send(byte[] data)
    throws Exception
  {
    synchronized (sendLock)
    {
      int off = 0;
      do
      {
        int n = Math.min(idealMax(), data.length - off);
        // no fragment shorter than two bytes (command and reply number)
        if (data.length - off - n == 1) n--;
        byte[] frag = new byte[n];
        System.arraycopy(data, off, frag, 0, n);
        off += n;
        DaspMsg m = new DaspMsg();
        m.setMsgType(DaspMsg.DATAGRAM);
        m.setSessionId(remoteId);
        m.setSeqNum(nextSeq++);
        m.setMore(off < data.length);
        m.setPayload(frag);
        transmit(m);
      }
      while (off < data.length);
    }
  }

  private void transmit(DaspMsg m)
    throws Exception
  {
    long start = DaspSocket.ticks();
    synchronized (ackLock)
    {
      waitingSeq = m.seqNum();
      acked = false;
    }
    while (true)
    {
      if (closed) throw new DaspException("Session closed", closeCode);
      long sent = DaspSocket.ticks();
      send(m);
      synchronized (ackLock)
      {
        long until = sent + sendWindowRetry();
        while (!acked && !closed)
        {
          long left = until - DaspSocket.ticks();
          if (left <= 0) break;
          ackLock.wait(left);
        }
        if (acked)
        {
          ackTimes[ackIndex++ % ackTimes.length] = (int)(DaspSocket.ticks() - sent);
          return;
        }
      }
      numRetries++;
      if (DaspSocket.ticks() - start > receiveTimeout())
      {
        close(ERR_TIMEOUT);
        throw new DaspException("No acknowledgement from " + host + ":" + port, ERR_TIMEOUT);
      }
    }
  }

  private void ackReceived(int seq)
  {
    synchronized (ackLock)
    {
      if (seq == waitingSeq)
      {
        acked = true;
        ackLock.notifyAll();
      }
    }
  }

  private void datagramReceived(DaspMsg m)
  {
    DaspMsg ack = new DaspMsg();
    ack.setMsgType(DaspMsg.KEEP_ALIVE);
    ack.setSessionId(remoteId);
    ack.setAck(m.seqNum());
    try { send(ack); } catch (IOException e) {}

    synchronized (dataQ)
    {
      Integer seq = new Integer(m.seqNum());
      if (recent.contains(seq)) return;
      recent.add(seq);
      if (recent.size() > 256) recent.remove(recent.iterator().next());
      byte[] p = m.payload();
      partial.write(p, 0, p.length);
      if (!m.more())
      {
        dataQ.add(partial.toByteArray());
        partial.reset();
        dataQ.notifyAll();
      }
    }
  }

  /**
   * Next datagram received, or null on timeout or once closed.
   */
  public byte[] receive(long timeout)
    throws InterruptedException
  {
    long until = DaspSocket.ticks() + timeout;
    synchronized (dataQ)
    {
      while (dataQ.isEmpty())
      {
        if (closed) return null;
        long left = until - DaspSocket.ticks();
        if (left <= 0) return null;
        dataQ.wait(left);
      }
      return (byte[])dataQ.removeFirst();
    }
  }

////////////////////////////////////////////////////////////////
// Close
////////////////////////////////////////////////////////////////

  public boolean isOpen() { return open && !closed; }

  public boolean isClosed() { return closed; }

  /**
   * Error code of the close, or -1.
   */
  public int closeCode() { return closeCode; }

  public void close()
  {
    close(-1);
  }

  /**
   * Close the session, telling the remote end the error code (-1 for none).
   */
  public void close(int errorCode)
  {
    synchronized (this)
    {
      if (closed) return;
      closed = true;
      closeCode = errorCode;
    }
    if (remoteId >= 0)
    {
      DaspMsg m = new DaspMsg();
      m.setMsgType(DaspMsg.CLOSE);
      m.setSessionId(remoteId);
      m.setErrorCode(errorCode);
      try { send(m); } catch (IOException e) {}
    }
    closed(errorCode);
  }

  /**
   * The session is over, by either end.
   */
  void closed(int errorCode)
  {
    synchronized (this)
    {
      if (closeCode < 0) closeCode = errorCode;
      closed = true;
    }
    if (socket != null) socket.removeSession(this);
    synchronized (ackLock) { ackLock.notifyAll(); }
    synchronized (dataQ) { dataQ.notifyAll(); }
    synchronized (inbox) { inbox.notifyAll(); }
  }

  /**
   * Keep alive or time out; called by the socket's housekeeping.
   */
  void housekeeping(long now)
  {
    if (closed || !open) return;
    if (now - lastReceive > receiveTimeout())
    {
      close(ERR_TIMEOUT);
      return;
    }
    if (now - lastSend > receiveTimeout() / 3)
    {
      DaspMsg m = new DaspMsg();
      m.setMsgType(DaspMsg.KEEP_ALIVE);
      m.setSessionId(remoteId);
      try { send(m); } catch (IOException e) {}
    }
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public DaspSocket socket() { return socket; }
  public int remoteId() { return remoteId; }
  public String username() { return username; }
  public int idealMax() { return 512; }
  public int absMax() { return 1024; }
  public long receiveTimeout() { return receiveTimeout; }
  public int localReceiveMax() { return 1; }
  public int remoteReceiveMax() { return remoteReceiveMax; }
  public int numReceived() { return numReceived; }
  public int numSent() { return numSent; }
  public int numRetries() { return numRetries; }
  public long uptime() { return DaspSocket.ticks() - created; }
  public long lastSend() { return lastSend; }
  public long lastReceive() { return lastReceive; }
  public int sendWindowSize() { return 1; }
  public int sendWindowRetry() { return 250; }
  public int[] ackTimes() { return (int[])ackTimes.clone(); }

  public String toString()
  {
    return "DaspSession 0x" + Integer.toHexString(id) + " -> " + host + ":" + port;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  /** Error code of a session closed for lack of answers. */
  public static final int ERR_TIMEOUT = 0xe5;

  public final DaspSocketInterface iface;
  public final int id;
  public final InetAddress host;
  public final int port;
  final boolean clientInitiated;
  final Hashtable options;
  DaspSocket socket;

  int remoteId = -1;
  String username;
  byte[] nonce;
  DaspMsg challenge;
  volatile boolean open;
  volatile boolean closed;
  int closeCode = -1;

  private long receiveTimeout = 30000L;
  private int remoteReceiveMax = 1;
  private final long created;
  private volatile long lastSend;
  private volatile long lastReceive;
  private int numReceived;
  private int numSent;
  private int numRetries;
  private final int[] ackTimes = new int[16];
  private int ackIndex;

  private final LinkedList inbox = new LinkedList();
  private final LinkedList dataQ = new LinkedList();
  private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
  private final LinkedHashSet recent = new LinkedHashSet();
  private final Object sendLock = new Object();
  private final Object ackLock = new Object();
  private int waitingSeq = -1;
  private boolean acked;
  private int nextSeq;
}
