// Stand-in for the host's javax.baja.sys.Context: facets that travel with a call; Context.commit marks an applied (untrapped) change.
package javax.baja.sys;

public interface Context
{
  public static final Context commit = new BasicContext();

  public BObject getFacet(String name);

  public BFacets getFacets();
}
