// Stand-in for the host's javax.baja.naming.UnresolvedException.
package javax.baja.naming;

import javax.baja.sys.BajaRuntimeException;

public class UnresolvedException
  extends BajaRuntimeException
{
  public UnresolvedException(String msg) { super(msg); }
  public UnresolvedException(String msg, Throwable cause) { super(msg, cause); }
}
