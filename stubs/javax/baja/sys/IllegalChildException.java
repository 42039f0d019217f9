// Stand-in for the host's javax.baja.sys.IllegalChildException.
package javax.baja.sys;

public class IllegalChildException
  extends LocalizableRuntimeException
{
  public IllegalChildException(String module, String key) { super(module, key); }
  public IllegalChildException(String module, String key, Object[] args) { super(module, key, args); }
}
