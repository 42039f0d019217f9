// Stand-in for the device framework's sedona.util.UserUtil: the stored user credential digest.
package sedona.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class UserUtil
{
  /** SHA-1 of the UTF-8 bytes of "user:password". */
  public static byte[] credentials(String user, String pass)
  {
    try
    {
      return MessageDigest.getInstance("SHA-1").digest((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }
}
