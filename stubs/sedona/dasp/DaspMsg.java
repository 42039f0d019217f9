// Stand-in for the device framework's sedona.dasp.DaspMsg: one DASP datagram, its header fields and its encoding.
package sedona.dasp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;

/**
 * DaspMsg encoding (all numbers big endian):
 * <pre>
 *   u1 version       0 = tunnel handshake, 1 = session traffic
 *   u1 msgType       1 hello, 2 challenge, 3 authenticate, 4 welcome,
 *                    5 keepAlive/ack, 6 datagram, 7 close, 8 discover, 9 discovered
 *   u2 sessionId
 *   u2 seqNum
 *   u1 header count
 *   headers          u1 id, then u2 value, or u1 length + bytes (strings in UTF-8)
 *   payload          the rest of the packet
 * </pre>
 */
public class DaspMsg
  extends DaspMessage
{

////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////

  public static final int HELLO        = 1;
  public static final int CHALLENGE    = 2;
  public static final int AUTHENTICATE = 3;
  public static final int WELCOME      = 4;
  public static final int KEEP_ALIVE   = 5;
  public static final int DATAGRAM     = 6;
  public static final int CLOSE        = 7;
  public static final int DISCOVER     = 8;
  public static final int DISCOVERED   = 9;

  static final int H_REMOTE_ID       = 1;
  static final int H_NONCE           = 2;
  static final int H_DIGEST_ALG      = 3;
  static final int H_USERNAME        = 4;
  static final int H_DIGEST          = 5;
  static final int H_ERROR_CODE      = 6;
  static final int H_RECEIVE_TIMEOUT = 7;
  static final int H_ACK             = 8;
  static final int H_ACK_MORE        = 9;
  static final int H_IDEAL_MAX       = 10;
  static final int H_ABS_MAX         = 11;
  static final int H_RECEIVE_MAX     = 12;
  static final int H_MORE            = 13;

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public int version() { return version; }
  public void setVersion(int v) { version = v & 0xff; }

  public int msgType() { return msgType; }
  public void setMsgType(int t) { msgType = t & 0xff; }

  public int sessionId() { return sessionId; }
  public void setSessionId(int id) { sessionId = id & 0xffff; }

  public int seqNum() { return seqNum; }
  public void setSeqNum(int n) { seqNum = n & 0xffff; }

  /** Remote id, or -1 if absent. */
  public int remoteId() { return remoteId; }
  public void setRemoteId(int id) { remoteId = id < 0 ? -1 : id & 0xffff; }

  public byte[] nonce() { return nonce; }
  public void setNonce(byte[] n) { nonce = n; }

  /** Digest algorithm; "SHA-1" when the message names none. */
  public String digestAlgorithm() { return digestAlgorithm == null ? "SHA-1" : digestAlgorithm; }

  public String username() { return username; }
  public void setUsername(String u) { username = u; }

  public byte[] digest() { return digest; }
  public void setDigest(byte[] d) { digest = d; }

  /** Error code, or -1 if absent. */
  public int errorCode() { return errorCode; }
  public void setErrorCode(int code) { errorCode = code < 0 ? -1 : code & 0xffff; }

  /** Receive timeout in milliseconds, or -1 if absent. */
  public long receiveTimeout() { return receiveTimeout; }
  public void setReceiveTimeout(long ms) { receiveTimeout = ms < 0 ? -1 : ms; }

  /** Acknowledged sequence number, or -1 if absent. */
  public int ack() { return ack; }
  public void setAck(int n) { ack = n < 0 ? -1 : n & 0xffff; }

  public byte[] ackMore() { return ackMore; }

  public int idealMax() { return idealMax; }
  public void setIdealMax(int n) { idealMax = n < 0 ? -1 : n & 0xffff; }

  public int absMax() { return absMax; }
  public void setAbsMax(int n) { absMax = n < 0 ? -1 : n & 0xffff; }

  public int receiveMax() { return receiveMax; }
  public void setReceiveMax(int n) { receiveMax = n < 0 ? -1 : n & 0xffff; }

  /** True when more fragments of the same datagram follow. */
  public boolean more() { return more; }
  public void setMore(boolean m) { more = m; }

  public byte[] payload() { return payload == null ? new byte[0] : payload; }
  public void setPayload(byte[] p) { payload = p; }

////////////////////////////////////////////////////////////////
// Encoding
////////////////////////////////////////////////////////////////

  /**
   * Encode into buf and return the number of bytes written.
   */
  public int encode(byte[] buf)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(version);
    out.write(msgType);
    u2(out, sessionId);
    u2(out, seqNum);

    ByteArrayOutputStream h = new ByteArrayOutputStream();
    int count = 0;
    if (remoteId >= 0)        { h.write(H_REMOTE_ID); u2(h, remoteId); count++; }
    if (nonce != null)        { h.write(H_NONCE); bytes(h, nonce); count++; }
    if (digestAlgorithm != null) { h.write(H_DIGEST_ALG); bytes(h, utf8(digestAlgorithm)); count++; }
    if (username != null)     { h.write(H_USERNAME); bytes(h, utf8(username)); count++; }
    if (digest != null)       { h.write(H_DIGEST); bytes(h, digest); count++; }
    if (errorCode >= 0)       { h.write(H_ERROR_CODE); u2(h, errorCode); count++; }
    if (receiveTimeout >= 0)  { h.write(H_RECEIVE_TIMEOUT); u2(h, (int)Math.min(0xffff, receiveTimeout / 1000L)); count++; }
    if (ack >= 0)             { h.write(H_ACK); u2(h, ack); count++; }
    if (ackMore != null)      { h.write(H_ACK_MORE); bytes(h, ackMore); count++; }
    if (idealMax >= 0)        { h.write(H_IDEAL_MAX); u2(h, idealMax); count++; }
    if (absMax >= 0)          { h.write(H_ABS_MAX); u2(h, absMax); count++; }
    if (receiveMax >= 0)      { h.write(H_RECEIVE_MAX); u2(h, receiveMax); count++; }
    if (more)                 { h.write(H_MORE); u2(h, 1); count++; }
    out.write(count);
    byte[] hb = h.toByteArray();
    out.write(hb, 0, hb.length);
    if (payload != null) out.write(payload, 0, payload.length);

    byte[] b = out.toByteArray();
    if (b.length > buf.length)
      throw new IllegalArgumentException("DaspMsg too large: " + b.length + " > " + buf.length);
    System.arraycopy(b, 0, buf, 0, b.length);
    return b.length;
  }

  /**
   * Decode the message held in a received packet.
   */
  public static DaspMsg decode(DatagramPacket p)
    throws IOException
  {
    return decode(p.getData(), p.getOffset(), p.getLength());
  }

  public static DaspMsg decode(byte[] buf, int off, int len)
    throws IOException
  {
    Reader r = new Reader(buf, off, len);
    DaspMsg m = new DaspMsg();
    m.version   = r.u1();
    m.msgType   = r.u1();
    m.sessionId = r.u2();
    m.seqNum    = r.u2();
    int count = r.u1();
    for (int i=0; i<count; ++i)
    {
      int id = r.u1();
      switch (id)
      {
        case H_REMOTE_ID:       m.remoteId = r.u2(); break;
        case H_NONCE:           m.nonce = r.bytes(); break;
        case H_DIGEST_ALG:      m.digestAlgorithm = new String(r.bytes(), "UTF-8"); break;
        case H_USERNAME:        m.username = new String(r.bytes(), "UTF-8"); break;
        case H_DIGEST:          m.digest = r.bytes(); break;
        case H_ERROR_CODE:      m.errorCode = r.u2(); break;
        case H_RECEIVE_TIMEOUT: m.receiveTimeout = r.u2() * 1000L; break;
        case H_ACK:             m.ack = r.u2(); break;
        case H_ACK_MORE:        m.ackMore = r.bytes(); break;
        case H_IDEAL_MAX:       m.idealMax = r.u2(); break;
        case H_ABS_MAX:         m.absMax = r.u2(); break;
        case H_RECEIVE_MAX:     m.receiveMax = r.u2(); break;
        case H_MORE:            m.more = r.u2() != 0; break;
        default: throw new IOException("Unknown DASP header id " + id);
      }
    }
    m.payload = r.rest();
    return m;
  }

  /**
   * Print the message fields.
   */
  public void dump(PrintWriter out)
  {
    out.println(toString());
    out.flush();
  }

  public String toString()
  {
    StringBuffer s = new StringBuffer();
    s.append("DaspMsg v=").append(version).append(" type=").append(msgType)
     .append(" s=0x").append(Integer.toHexString(sessionId))
     .append(" seq=").append(seqNum);
    if (remoteId >= 0) s.append(" remoteId=0x").append(Integer.toHexString(remoteId));
    if (nonce != null) s.append(" nonce=").append(hex(nonce));
    if (digestAlgorithm != null) s.append(" digestAlg=").append(digestAlgorithm);
    if (username != null) s.append(" user=").append(username);
    if (digest != null) s.append(" digest=").append(hex(digest));
    if (errorCode >= 0) s.append(" err=").append(errorCode);
    if (receiveTimeout >= 0) s.append(" receiveTimeout=").append(receiveTimeout);
    if (ack >= 0) s.append(" ack=").append(ack);
    if (more) s.append(" more");
    if (payload != null) s.append(" payload=").append(payload.length).append(" bytes");
    return s.toString();
  }

////////////////////////////////////////////////////////////////
// Util
////////////////////////////////////////////////////////////////

  static String hex(byte[] b)
  {
    StringBuffer s = new StringBuffer();
    for (int i=0; i<b.length; ++i)
    {
      int x = b[i] & 0xff;
      if (x < 0x10) s.append('0');
      s.append(Integer.toHexString(x));
    }
    return s.toString();
  }

  private static void u2(ByteArrayOutputStream out, int v)
  {
    out.write((v >> 8) & 0xff);
    out.write(v & 0xff);
  }

  private static void bytes(ByteArrayOutputStream out, byte[] b)
  {
    if (b.length > 255) throw new IllegalArgumentException("DASP header value too long");
    out.write(b.length);
    out.write(b, 0, b.length);
  }

  private static byte[] utf8(String s)
  {
    try { return s.getBytes("UTF-8"); }
    catch (IOException e) { throw new IllegalStateException(e.toString()); }
  }

  static class Reader
  {
    Reader(byte[] buf, int off, int len) { this.buf = buf; this.pos = off; this.end = off + len; }

    int u1() throws IOException
    {
      if (pos >= end) throw new IOException("Truncated DASP message");
      return buf[pos++] & 0xff;
    }

    int u2() throws IOException { return (u1() << 8) | u1(); }

    byte[] bytes() throws IOException
    {
      int n = u1();
      if (pos + n > end) throw new IOException("Truncated DASP message");
      byte[] b = new byte[n];
      System.arraycopy(buf, pos, b, 0, n);
      pos += n;
      return b;
    }

    byte[] rest()
    {
      byte[] b = new byte[end - pos];
      System.arraycopy(buf, pos, b, 0, b.length);
      pos = end;
      return b;
    }

    final byte[] buf;
    int pos;
    final int end;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private int version = 1;
  private int msgType;
  private int sessionId = 0xffff;
  private int seqNum;
  private int remoteId = -1;
  private byte[] nonce;
  private String digestAlgorithm;
  private String username;
  private byte[] digest;
  private int errorCode = -1;
  private long receiveTimeout = -1;
  private int ack = -1;
  private byte[] ackMore;
  private int idealMax = -1;
  private int absMax = -1;
  private int receiveMax = -1;
  private boolean more;
  private byte[] payload;
}
