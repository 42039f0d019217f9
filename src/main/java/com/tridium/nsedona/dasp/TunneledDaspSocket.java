/*
 * Opens DASP client sessions through a chain of sox tunnels rather than directly. Each session
 * this socket creates first sends a tunnel HELLO whose payload is the joined route list. If a
 * challenge comes back, it answers with a SHA-1 digest built from the socket's credentials. Only
 * after a WELCOME does it run the normal DASP connect. The route payload and credentials are set
 * once in the constructor and shared by every session.
 */
package com.tridium.nsedona.dasp;

import com.tridium.nsedona.sox.BSoxScheme;
import com.tridium.nsedona.sox.BSoxSession;

import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Hashtable;

import javax.baja.security.BICredentials;
import javax.baja.security.BUsernameAndPassword;

import sedona.dasp.DaspException;
import sedona.dasp.DaspMessage;
import sedona.dasp.DaspMsg;
import sedona.dasp.DaspSession;
import sedona.dasp.DaspSocket;
import sedona.dasp.DaspSocketInterface;
import sedona.dasp.DefaultDaspSocketInterface;

/*
 * DaspSocket that encapsulates dasp messages into a dasp session
 * with the special sox tunnel schemes to send messages through
 * sox tunnels.  I.e. this is a client that talks through
 * the tunnels to the sox remote hosts.
 *
**/
public final class TunneledDaspSocket extends DaspSocket {

  /**
   * Overriding the factory makes every session of this socket use the tunnel handshake below.
   */
  protected final DaspSession createDaspSession(  DaspSocketInterface iface,
                                                  int sessionId,
                                                  InetAddress addr,
                                                  int port,
                                                  boolean clientInitiated,
                                                  Hashtable ht) {
    return new DaspSession( iface, sessionId, addr, port, clientInitiated, ht ) {
        final TunneledDaspSocket me = TunneledDaspSocket.this;

        // First step: a CHALLENGE leads to authentication, a WELCOME is used as is, and a CLOSE or
        // any other type ends with an exception; the second switch then checks the final reply.
        protected final void connect() throws Exception {
          DaspMsg helloReply = tunnelHello();
          DaspMsg reply = null;
          switch (helloReply.msgType()) {
            case DaspMsg.CHALLENGE:
              reply = tunnelAuthenticate(helloReply);
              break;
            case DaspMsg.WELCOME:
              reply = helloReply;
              break;
            case DaspMsg.CLOSE:
              throw new DaspException("Connection denied", helloReply.errorCode());
            default:
              throw new DaspException("Unexpected response to hello " + helloReply.msgType());
          }

          // connection and hello synchronization is complete
          switch (reply.msgType()) {
              case DaspMsg.WELCOME:
                // The standard DASP handshake starts only once the tunnel has welcomed the
                // session.
                super.connect();
                return;
              case DaspMsg.CLOSE:
                // Error code 228 gets a message naming the UserService on the SoxTunnel; any other
                // close code gets the generic denial.
                if (reply.errorCode() == 228) {
                    throw new DaspException("Connection denied. The user did not authenticate with the UserService on the SoxTunnel.",
                                            reply.errorCode());
                } else {
                    throw new DaspException("Connection denied", reply.errorCode());
                }
              default:
                throw new DaspException("Expected welcome, not "+reply.msgType());
            }
        }

        // send the route hello, retrying up to three times
        private final DaspMsg tunnelHello() throws Exception {
            DaspMsg msg = new DaspMsg();
            msg.setMsgType(DaspMsg.HELLO);
            msg.setVersion(0);
            msg.setRemoteId(id);
            // Casting -1 to char gives a session id of 0xFFFF, and this session's own id goes in
            // as the remote id.
            msg.setSessionId((char) -1);
            msg.setPayload(me.routePayload);

            // With three attempts of 3333 ms each, about 10 seconds pass before the failure is
            // thrown.
            long timeout = 3333L;

            if( timeout < 1000 ) timeout = 1000;
            for(int i=0; i<3; i++) {
              send(msg);
              // The first reply of any type is returned, and the caller decides what it means.
              DaspMessage reply = receiveAny(timeout);
              if (reply != null) return (DaspMsg)reply;
            }
            throw new DaspException("No response from tunnel hello message. 1) One of the hosts in the sox tunnel may be down, or 2) the sox tunnel may be disabled or in a fault state.");
        }

        private final DaspMsg tunnelAuthenticate(DaspMsg challenge) throws Exception {
            // Any algorithm other than SHA-1 is rejected with code 227 before any digest work.
            if (!"SHA-1".equals(challenge.digestAlgorithm())) {
                throw new DaspException("Unsupported tunnel algorithm", 227);
            }
            // digest of user:password, then hashed together with the nonce
            MessageDigest digest = MessageDigest.getInstance("SHA");
            // The cast requires username and password credentials; any other credential type
            // throws here.
            BUsernameAndPassword creds = (BUsernameAndPassword)me.credentials;
            String str = creds.getUsername() +
                         ':' +
                         creds.getPassword().getString();
            // The key is SHA-1(SHA-1("user:password") followed by the nonce); for example, user
            // "admin" with password "pw" hashes "admin:pw" as UTF-8, then hashes that 20-byte
            // result together with the nonce, since `digest()` resets the digester.
            byte[] passwordDigest = digest.digest(str.getBytes("UTF-8"));
            digest.update(passwordDigest);
            digest.update(challenge.nonce());

            byte[] key = digest.digest();
            DaspMsg msg = new DaspMsg();
            msg.setMsgType(DaspMsg.AUTHENTICATE);
            msg.setVersion(0);
            // The reply is addressed to the far end's session id taken from the challenge.
            msg.setSessionId(challenge.remoteId());
            msg.setUsername(creds.getUsername());
            msg.setDigest(key);

            long timeout = 3333L;

            if( timeout < 1000 ) timeout = 1000;
            for(int i=0; i<3; i++) {
              send(msg);
              DaspMessage reply = receiveAny(timeout);
              if (reply != null ) return (DaspMsg)reply;
            }
            throw new DaspException("No response from tunnel authenticate");
        }
    };
  }

//////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////

  protected final byte[] routePayload;
  private     BICredentials credentials;

  /////////////////////////////////////////////////////////////////
  // Construct
  /////////////////////////////////////////////////////////////////

  public TunneledDaspSocket(BSoxSession sess) throws IOException {
      // Takes both the credentials and the route chain from the sox session.
      this( sess.getCredentials(),
            sess.getRoutes() );
  }

  public TunneledDaspSocket(BICredentials cred, BSoxScheme.RouteSpec[] routes) throws IOException {
      super(null, 14);
      this.credentials = cred;
      // The route list is joined and encoded once here, and every session reuses these bytes in
      // its hello.
      this.routePayload = BSoxScheme.RouteSpec.joinRoutes(routes).getBytes("UTF-8");
      // All sessions of this socket send through this single default interface.
      addInterface(new DefaultDaspSocketInterface(-1));
  }
}
