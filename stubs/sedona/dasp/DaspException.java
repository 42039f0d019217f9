// Stand-in for the device framework's sedona.dasp.DaspException: a DASP failure with its error code.
package sedona.dasp;

/**
 * DaspException carries the error code of a refused or failed session
 * (228 = authentication failed).
 */
public class DaspException
  extends Exception
{
  public DaspException(String msg)
  {
    this(msg, -1);
  }

  public DaspException(String msg, int errorCode)
  {
    super(errorCode < 0 ? msg : msg + " (error " + errorCode + ")");
    this.errorCode = errorCode;
  }

  public int errorCode;
}
