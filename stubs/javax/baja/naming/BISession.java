// Stand-in for the host's javax.baja.naming.BISession: a connection to a host, shown under it in the navigation tree.
package javax.baja.naming;

import javax.baja.nav.BINavNode;
import javax.baja.sys.Context;

public interface BISession
  extends BINavNode
{
  public BHost getHost();
  public void connect() throws Exception;
  public void disconnect();
  public void close();
  public boolean isConnected();
  public Context getSessionContext();
}
