// Stand-in for the host's javax.baja.ui.transfer.Clipboard: holds the last envelope copied.
package javax.baja.ui.transfer;

public class Clipboard
{
  public static Clipboard getDefault() { return INSTANCE; }
  public void setContents(TransferEnvelope env) { contents = env; }
  public TransferEnvelope getContents() { return contents; }
  private static final Clipboard INSTANCE = new Clipboard();
  private TransferEnvelope contents;
}
