// Stand-in for the host's javax.baja.naming.BOrdScheme: turns a query body into a query and resolves it from a base target.
package javax.baja.naming;

import javax.baja.sys.BObject;

public abstract class BOrdScheme
  extends BObject
{
  protected BOrdScheme(String id) { this.id = id; }

  public String getId() { return id; }

  public OrdQuery parse(String body) { return new BasicQuery(id, body); }

  public abstract OrdTarget resolve(OrdTarget base, OrdQuery query)
    throws SyntaxException, UnresolvedException;

  private final String id;
}
