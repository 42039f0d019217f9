// Stand-in for the host's javax.baja.sys.ActionInvokeException.
package javax.baja.sys;

public class ActionInvokeException
  extends BajaRuntimeException
{
  public ActionInvokeException() { super(); }
  public ActionInvokeException(String msg) { super(msg); }
  public ActionInvokeException(Throwable cause) { super(cause); }
  public ActionInvokeException(String msg, Throwable cause) { super(msg, cause); }
}
