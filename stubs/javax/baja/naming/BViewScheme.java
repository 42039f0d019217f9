// Stand-in for the host's "view:" ord scheme: names the view to open on what the ord before it resolves to, and resolves to that same object.
package javax.baja.naming;

public class BViewScheme
  extends BOrdScheme
{
  public static final BViewScheme INSTANCE = new BViewScheme();

  private BViewScheme() { super("view"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query) { return new OrdTarget(base, base.get()); }
}
