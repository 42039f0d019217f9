// Stand-in for the device framework compiler's sedonac.ir.IrType: a compiled type and its declared slots.
package sedonac.ir;

public class IrType
{
  public IrType(String qname, IrSlot[] declared)
  {
    this.qname = qname;
    this.declared = declared;
  }

  public String toString() { return qname; }

  public final String qname;
  public IrSlot[] declared;
}
