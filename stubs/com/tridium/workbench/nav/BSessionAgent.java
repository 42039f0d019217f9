// Stand-in for the host's com.tridium.workbench.nav.BSessionAgent: saves a session of the nav tree to XML and restores it.
package com.tridium.workbench.nav;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.sys.BObject;
import javax.baja.xml.XElem;

public abstract class BSessionAgent
  extends BObject
{
  public abstract void pickle(BISession session, XElem elem);
  public abstract BISession unpickle(BHost host, XElem elem);
}
