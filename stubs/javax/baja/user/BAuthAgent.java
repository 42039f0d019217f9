// Stand-in for the host's javax.baja.user.BAuthAgent: base of the user service's authentication agents (singletons registered as agents on baja:UserService).
package javax.baja.user;

import javax.baja.sys.BObject;

public abstract class BAuthAgent
  extends BObject
{
}
