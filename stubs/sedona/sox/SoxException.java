// Stand-in for the device framework's sedona.sox.SoxException: a SOX request refused or failed at the device.
package sedona.sox;

/**
 * SoxException is not a DaspException: it reports a SOX level failure.
 */
public class SoxException
  extends Exception
{
  public SoxException(String msg)
  {
    super(msg);
  }

  public SoxException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
