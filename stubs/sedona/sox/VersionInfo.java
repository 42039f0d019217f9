// Stand-in for the device framework's sedona.sox.VersionInfo: what a device reports about its platform and kits.
package sedona.sox;

import java.util.Properties;

public class VersionInfo
{
  public String toString()
  {
    return "platformId=" + platformId + " kits=" + (kits == null ? 0 : kits.length);
  }

  public String platformId;
  public KitVersion[] kits = new KitVersion[0];
  public Properties props = new Properties();
}
