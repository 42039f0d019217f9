// Stand-in for the device framework compiler's sedonac.ir.IrMethod: a compiled method, its code (null when none) and native id.
package sedonac.ir;

import sedonac.namespace.NativeId;

public class IrMethod
  extends IrSlot
{
  public IrMethod(String qname) { super(qname); }

  public boolean isMethod() { return true; }

  public IrOp[] code;
  public NativeId nativeId;
}
