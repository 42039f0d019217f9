// Stand-in for the host's javax.baja.workbench.CannotSaveException: a save that was refused, with the reason for the user.
package javax.baja.workbench;

public class CannotSaveException
  extends Exception
{
  public CannotSaveException() {}
  public CannotSaveException(String msg) { super(msg); }
  public CannotSaveException(String msg, Throwable cause) { super(msg, cause); }
}
