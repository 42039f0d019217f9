// Stand-in for the host's javax.baja.sys.DuplicateSlotException.
package javax.baja.sys;

public class DuplicateSlotException
  extends BajaRuntimeException
{
  public DuplicateSlotException() { super(); }
  public DuplicateSlotException(String msg) { super(msg); }
  public DuplicateSlotException(Throwable cause) { super(cause); }
  public DuplicateSlotException(String msg, Throwable cause) { super(msg, cause); }
}
