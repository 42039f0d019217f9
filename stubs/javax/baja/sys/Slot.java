// Stand-in for the host's javax.baja.sys.Slot: a named member (property, action or topic) of a complex.
package javax.baja.sys;

public interface Slot
{
  public String getName();
  public int getFlags();
  public BFacets getFacets();
  public boolean isFrozen();
  public boolean isDynamic();
  public boolean isProperty();
  public boolean isAction();
  public boolean isTopic();
  public Property asProperty();
  public Action asAction();
  public Topic asTopic();
  public String getDefaultDisplayName(Context cx);
}
