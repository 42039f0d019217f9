// Stand-in for the host's javax.baja.sync.BProxyComponentSpace: a component space whose components mirror those of a remote end.
package javax.baja.sync;

import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.util.LexiconText;

public abstract class BProxyComponentSpace
  extends BComponentSpace
{
  public BProxyComponentSpace(String name, LexiconText displayName, BOrd ordInSession) { super(name, displayName, ordInSession); }
}
