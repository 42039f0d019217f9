// Stand-in for the host's javax.baja.license.FeatureNotLicensedException: the feature is not in any installed licence.
package javax.baja.license;

public class FeatureNotLicensedException
  extends LicenseException
{
  public FeatureNotLicensedException() { super("Feature not licensed"); }
  public FeatureNotLicensedException(String vendor, String feature) { super("Feature not licensed: " + vendor + ":" + feature); }
}
