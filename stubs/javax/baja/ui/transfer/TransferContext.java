// Stand-in for the host's javax.baja.ui.transfer.TransferContext: a transfer in progress (source, action code, envelope).
package javax.baja.ui.transfer;

public class TransferContext
{
  public TransferContext(Object source, int action, TransferEnvelope envelope) { this.source = source; this.action = action; this.envelope = envelope; }
  public int getAction() { return action; }
  private final Object source;
  private final int action;
  private final TransferEnvelope envelope;
}
