// Stand-in for the host's javax.baja.sys.BSimple: an immutable value with a string encoding.
package javax.baja.sys;

public abstract class BSimple
  extends BValue
  implements javax.baja.data.BIDataValue
{
  public boolean isSimple() { return true; }

  public String encodeToString() throws java.io.IOException { return String.valueOf(this); }

  public BObject decodeFromString(String s) throws java.io.IOException { throw new UnsupportedOperationException(getType() + ".decodeFromString"); }

  /** encodeToString for callers that cannot throw. */
  String encodeSafe() { try { return encodeToString(); } catch (java.io.IOException e) { throw new IllegalStateException(e.toString()); } }

  public int hashCode() { return encodeSafe().hashCode(); }

  public boolean equals(Object o)
  {
    return o != null && o.getClass() == getClass() && encodeSafe().equals(((BSimple)o).encodeSafe());
  }

  public String toString() { return toString(null); }

  public String toString(Context cx) { return encodeSafe(); }
}
