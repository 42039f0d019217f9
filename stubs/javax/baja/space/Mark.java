// Stand-in for the host's javax.baja.space.Mark: a selection of values, with their names, for copy, move and delete.
package javax.baja.space;

import javax.baja.sys.BComplex;
import javax.baja.sys.BValue;

public class Mark
{
  public Mark(BValue value) { this(new BValue[] { value }); }

  public Mark(BValue[] values)
  {
    this.values = values;
    this.names = new String[values.length];
    for (int i=0; i<values.length; ++i) names[i] = values[i] instanceof BComplex ? ((BComplex)values[i]).getName() : null;
  }

  public Mark(BValue[] values, String[] names) { this.values = values; this.names = names; }

  public BValue[] getValues() { return (BValue[])values.clone(); }

  public String[] getNames() { return (String[])names.clone(); }

  public int size() { return values.length; }

  private final BValue[] values;
  private final String[] names;
}
