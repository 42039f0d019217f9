// Stand-in for the host's javax.baja.sys.BSimple: an immutable value with a string encoding.
package javax.baja.sys;

public abstract class BSimple
  extends BValue
  implements javax.baja.data.BIDataValue
{
  public boolean isSimple() { return true; }

  public String encodeToString() { return String.valueOf(this); }

  public BObject decodeFromString(String s) { throw new UnsupportedOperationException(getType() + ".decodeFromString"); }

  public int hashCode() { return encodeToString().hashCode(); }

  public boolean equals(Object o)
  {
    return o != null && o.getClass() == getClass() && encodeToString().equals(((BSimple)o).encodeToString());
  }

  public String toString() { return toString(null); }

  public String toString(Context cx) { return encodeToString(); }
}
