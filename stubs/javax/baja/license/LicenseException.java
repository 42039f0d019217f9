// Stand-in for the host's javax.baja.license.LicenseException: a licence check that failed.
package javax.baja.license;

public class LicenseException
  extends RuntimeException
{
  public LicenseException(String msg) { super(msg); }
}
