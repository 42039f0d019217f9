// Stand-in for the host's javax.baja.sys.BasicContext: a context holding facets, on top of an optional base context.
package javax.baja.sys;

public class BasicContext
  implements Context
{
  public BasicContext() { this(null, null); }
  public BasicContext(Context base) { this(base, null); }
  public BasicContext(BFacets facets) { this(null, facets); }

  public BasicContext(Context base, BFacets facets)
  {
    this.base = base;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  public BObject getFacet(String name)
  {
    BObject v = facets.get(name);
    if (v == null && base != null) v = base.getFacet(name);
    return v;
  }

  public BFacets getFacets()
  {
    return base == null ? facets : BFacets.make(base.getFacets(), facets);
  }

  private final Context base;
  private final BFacets facets;
}
