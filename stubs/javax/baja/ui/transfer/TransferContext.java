// Stand-in for the host's javax.baja.ui.transfer.TransferContext: a transfer in progress (its action code).
package javax.baja.ui.transfer;

public class TransferContext
{
  public TransferContext(Object source, int action, TransferEnvelope envelope) { this.action = action; }
  public int getAction() { return action; }
  private final int action;
}
