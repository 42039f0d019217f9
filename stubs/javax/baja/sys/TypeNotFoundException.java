// Stand-in for the host's javax.baja.sys.TypeNotFoundException.
package javax.baja.sys;

public class TypeNotFoundException
  extends BajaRuntimeException
{
  public TypeNotFoundException() { super(); }
  public TypeNotFoundException(String msg) { super(msg); }
  public TypeNotFoundException(Throwable cause) { super(cause); }
  public TypeNotFoundException(String msg, Throwable cause) { super(msg, cause); }
}
