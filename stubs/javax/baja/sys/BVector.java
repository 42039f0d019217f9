// Stand-in for the host's javax.baja.sys.BVector: a component holding an ordered list of dynamic values.
package javax.baja.sys;

public class BVector
  extends BComponent
{
}
