// Stand-in for the host's javax.baja.naming.InvalidOrdBaseException.
package javax.baja.naming;

public class InvalidOrdBaseException
  extends UnresolvedException
{
  public InvalidOrdBaseException(String msg) { super(msg); }
  public InvalidOrdBaseException(String msg, Throwable cause) { super(msg, cause); }
}
