// Stand-in for the device framework's sedona.platform.PlatformDbException: an unchecked platform database failure.
package sedona.platform;

public class PlatformDbException
  extends RuntimeException
{
  public PlatformDbException(String msg) { super(msg); }
  public PlatformDbException(Throwable cause) { super(cause); }
}
