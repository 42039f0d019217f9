// Stand-in for the host's javax.baja.sys.ServiceNotFoundException.
package javax.baja.sys;

public class ServiceNotFoundException
  extends BajaRuntimeException
{
  public ServiceNotFoundException() { super(); }
  public ServiceNotFoundException(String msg) { super(msg); }
  public ServiceNotFoundException(Throwable cause) { super(cause); }
  public ServiceNotFoundException(String msg, Throwable cause) { super(msg, cause); }
}
