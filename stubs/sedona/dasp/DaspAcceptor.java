// Stand-in for the device framework's sedona.dasp.DaspAcceptor: the server side of a DaspSocket.
package sedona.dasp;

/**
 * A DaspSocket opened with an acceptor answers hellos: it challenges the
 * client and checks the digest against the credentials the acceptor gives.
 */
public interface DaspAcceptor
{
  /**
   * Return H(username:password) for the user, or null if there is no such user.
   */
  public byte[] credentials(String username);

  /**
   * Called once a session has authenticated and been welcomed.
   */
  public void accepted(DaspSession session);
}
