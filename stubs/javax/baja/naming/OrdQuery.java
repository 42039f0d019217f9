// Stand-in for the host's javax.baja.naming.OrdQuery: one "scheme:body" part of an ord.
package javax.baja.naming;

public interface OrdQuery
{
  public boolean isHost();
  public boolean isSession();
  public void normalize(OrdQueryList list, int index);
  public String getScheme();
  public String getBody();
}
