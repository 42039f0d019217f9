// Stand-in for the host's javax.baja.util.IFilter: accepts or rejects an object.
package javax.baja.util;

public interface IFilter
{
  public boolean accept(Object o);
}
