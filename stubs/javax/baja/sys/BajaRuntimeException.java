// Stand-in for the host's javax.baja.sys.BajaRuntimeException.
package javax.baja.sys;

public class BajaRuntimeException
  extends RuntimeException
{
  public BajaRuntimeException() { super(); }
  public BajaRuntimeException(String msg) { super(msg); }
  public BajaRuntimeException(Throwable cause) { super(cause); }
  public BajaRuntimeException(String msg, Throwable cause) { super(msg, cause); }
}
