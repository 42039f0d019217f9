// Stand-in for the host's javax.baja.naming.BLocalHost and its "local:" ord scheme: this machine.
package javax.baja.naming;

public class BLocalHost
  extends BHost
{
  public static final BLocalHost INSTANCE = new BLocalHost();

  private BLocalHost() {}

  public BOrd getAbsoluteOrd() { return BOrd.make("local:"); }

  public String toString() { return "local"; }

  /** The "local:" scheme: resolves to this machine. */
  public static class BLocalScheme
    extends BOrdScheme
  {
    public static final BLocalScheme INSTANCE = new BLocalScheme();
    private BLocalScheme() { super("local"); }
    public OrdTarget resolve(OrdTarget base, OrdQuery query) { return new OrdTarget(base, BLocalHost.INSTANCE); }
  }
}
