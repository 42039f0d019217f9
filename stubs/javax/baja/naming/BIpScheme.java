// Stand-in for the host's "ip:" ord scheme: "ip:<hostname>" resolves to the BIpHost of that name, whatever the base.
package javax.baja.naming;

public class BIpScheme
  extends BOrdScheme
{
  public static final BIpScheme INSTANCE = new BIpScheme();

  private BIpScheme() { super("ip"); }

  public OrdQuery parse(String body)
  {
    return new BasicQuery("ip", body.trim())
    {
      public boolean isHost() { return true; }
    };
  }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    if (query.getBody().length() == 0) throw new SyntaxException("Missing host name: " + query);
    return new OrdTarget(base, BIpHost.make(query.getBody()));
  }
}
