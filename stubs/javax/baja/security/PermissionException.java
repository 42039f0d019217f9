// Stand-in for the host's javax.baja.security.PermissionException: the user lacks a permission.
package javax.baja.security;

public class PermissionException
  extends javax.baja.sys.BajaRuntimeException
{
  public PermissionException() { super("Permission denied"); }
  public PermissionException(String msg) { super(msg); }
}
