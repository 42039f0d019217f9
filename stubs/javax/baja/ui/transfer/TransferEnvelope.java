// Stand-in for the host's javax.baja.ui.transfer.TransferEnvelope: what a copy or drag carries (a mark of components).
package javax.baja.ui.transfer;

import javax.baja.space.Mark;

public class TransferEnvelope
{
  public static TransferEnvelope make(Mark mark) { return new TransferEnvelope(mark); }
  private TransferEnvelope(Mark mark) { this.mark = mark; }
  public Mark getMark() { return mark; }
  private final Mark mark;
}
