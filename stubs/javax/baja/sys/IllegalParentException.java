// Stand-in for the host's javax.baja.sys.IllegalParentException.
package javax.baja.sys;

public class IllegalParentException
  extends LocalizableRuntimeException
{
  public IllegalParentException(String module, String key) { super(module, key); }
  public IllegalParentException(String module, String key, Object[] args) { super(module, key, args); }
}
