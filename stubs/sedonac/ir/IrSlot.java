// Stand-in for the device framework compiler's sedonac.ir.IrSlot: a compiled field or method.
package sedonac.ir;

public class IrSlot
{
  public IrSlot(String qname) { this.qname = qname; }

  public boolean isMethod() { return false; }

  public String toString() { return qname; }

  public final String qname;
}
