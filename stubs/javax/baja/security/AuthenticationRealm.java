// Stand-in for the host's javax.baja.security.AuthenticationRealm: something that asks for credentials before it lets a user in.
package javax.baja.security;

public interface AuthenticationRealm
{
  public String getAuthenticationRealmName();
  public String getAuthenticationScheme();
  public BICredentials makeCredentials();
  public BICredentials getCredentials();
  public void setCredentials(BICredentials credentials);
}
