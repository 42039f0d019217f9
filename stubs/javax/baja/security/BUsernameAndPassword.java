// Stand-in for the host's javax.baja.security.BUsernameAndPassword: credentials made of a user name and a password.
package javax.baja.security;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BUsernameAndPassword
  extends BStruct
  implements BICredentials
{
  public static final Property username = newProperty(0, "", null);
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);

  public BUsernameAndPassword() {}

  public BUsernameAndPassword(String username, String password) { setUsername(username); setPassword(BPassword.make(password)); }

  public String getUsername() { return getString(username); }
  public void setUsername(String v) { setString(username, v, null); }
  public BPassword getPassword() { return (BPassword)get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }
}
