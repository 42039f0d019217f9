// Stand-in for the host's javax.baja.user.BUser: a user of the station; its name is the username.
package javax.baja.user;

import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BUser
  extends BComponent
{
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);

  public BPassword getPassword() { return (BPassword)get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }

  public String getUsername() { return getName(); }
}
