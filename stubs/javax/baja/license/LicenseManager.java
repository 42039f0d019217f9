// Stand-in for the host's licence manager: no licence is installed, so every feature is refused.
package javax.baja.license;

public final class LicenseManager
{
  public static final LicenseManager INSTANCE = new LicenseManager();

  private LicenseManager() {}

  /**
   * Always throws here, while the host's manager returns normally for a feature granted by an
   * installed licence.
   */
  public void checkFeature(String vendor, String feature) { throw new FeatureNotLicensedException(vendor, feature); }

  public Feature getFeature(String vendor, String feature) { return new Feature(vendor, feature); }
}
