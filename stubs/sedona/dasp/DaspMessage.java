// Stand-in for the device framework's sedona.dasp.DaspMessage: the base of every DASP message.
package sedona.dasp;

/**
 * DaspMessage is what a session hands back from receiveAny.
 */
public abstract class DaspMessage
{
  public abstract int version();
  public abstract int msgType();
  public abstract int sessionId();
  public abstract int seqNum();
  public abstract byte[] payload();
}
