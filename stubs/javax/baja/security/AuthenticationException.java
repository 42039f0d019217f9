// Stand-in for the host's javax.baja.security.AuthenticationException: a realm needs (other) credentials; the caller may prompt and retry.
package javax.baja.security;

import javax.baja.sys.BajaRuntimeException;

public class AuthenticationException
  extends BajaRuntimeException
{
  public AuthenticationException(AuthenticationRealm realm, Throwable cause)
  {
    super("Authentication failed: " + (realm == null ? null : realm.getAuthenticationRealmName()), cause);
    this.realm = realm;
  }

  public AuthenticationRealm getRealm() { return realm; }

  private final AuthenticationRealm realm;
}
