// Stand-in for the host's javax.baja.security.BICredentials: the credentials a realm asks for.
package javax.baja.security;

import javax.baja.sys.BInterface;

public interface BICredentials
  extends BInterface
{
}
