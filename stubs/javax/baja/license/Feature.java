// Stand-in for the host's javax.baja.license.Feature: a licensed feature; with no licence installed, check() always refuses.
package javax.baja.license;

public final class Feature
{
  Feature(String vendor, String name) { this.vendor = vendor; this.name = name; }

  public String getName() { return name; }

  /**
   * Always throws here, while the host's check passes for a feature granted by an installed
   * licence.
   */
  public void check() { throw new FeatureNotLicensedException(vendor, name); }

  public boolean getb(String attr, boolean def) { return def; }
  public String get(String attr) { return null; }
  public String get(String attr, String def) { return def; }
  public int geti(String attr, int def) { return def; }

  private final String vendor;
  private final String name;
}
