// Stand-in for the device framework compiler's sedonac.ir.IrOp: one instruction; for a call, arg is the method's qname.
package sedonac.ir;

public class IrOp
{
  public IrOp(int opcode, String arg, IrMethod method)
  {
    this.opcode = opcode;
    this.arg = arg;
    this.method = method;
  }

  /** The method a call instruction names. */
  public IrMethod argToMethod() { return method; }

  public final int opcode;
  public final String arg;
  private final IrMethod method;
}
