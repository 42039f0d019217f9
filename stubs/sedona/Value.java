// Stand-in for the device framework's sedona.Value: base of the typed slot values, with plain binary and string forms.
package sedona;

/**
 * Value is an immutable typed value (except Buf). typeId() is the sys
 * kit type id of the value: 1 bool, 2 byte, 3 short, 4 int, 5 long,
 * 6 float, 7 double, 8 buf; Str uses 101.
 */
public abstract class Value
  implements Constants
{
  public abstract int typeId();

  /** Write the value without its type id. */
  public abstract void encodeBinary(Buf out);

  /** String form, read back by decodeString. */
  public abstract String encodeString();

  public String toString() { return encodeString(); }

  public boolean equals(Object o)
  {
    if (!(o instanceof Value)) return false;
    Value v = (Value)o;
    return v.typeId() == typeId() && v.encodeString().equals(encodeString());
  }

  public int hashCode() { return encodeString().hashCode(); }

  /**
   * Read a value of the given type id written by encodeBinary.
   */
  public static Value decodeBinary(int typeId, Buf in)
  {
    switch (typeId)
    {
      case boolId:   return Bool.make(in.u1());
      case byteId:   return Byte.make(in.u1());
      case shortId:  return Short.make(in.u2());
      case intId:    return Int.make(in.i4());
      case longId:   return Long.make(in.i8());
      case floatId:  return Float.make(java.lang.Float.intBitsToFloat(in.i4()));
      case doubleId: return Double.make(java.lang.Double.longBitsToDouble(in.i8()));
      case bufId:    return new Buf(in.read(in.u2()));
      case strId:    return Str.make(in.str());
      default: throw new IllegalArgumentException("Not a value type id: " + typeId);
    }
  }

  /**
   * Parse a value of the given type id from the form written by encodeString.
   */
  public static Value decodeString(int typeId, String s)
  {
    switch (typeId)
    {
      case boolId:   return s.equals("true") ? Bool.TRUE : s.equals("false") ? Bool.FALSE : Bool.NULL;
      case byteId:   return Byte.make(Integer.decode(s).intValue());
      case shortId:  return Short.make(Integer.decode(s).intValue());
      case intId:    return Int.make(Integer.decode(s).intValue());
      case longId:   return Long.make(java.lang.Long.decode(s).longValue());
      case floatId:  return Float.make(java.lang.Float.parseFloat(s));
      case doubleId: return Double.make(java.lang.Double.parseDouble(s));
      case bufId:    return Buf.fromString(s);
      case strId:    return Str.make(s);
      default: throw new IllegalArgumentException("Not a value type id: " + typeId);
    }
  }

  /**
   * The zero value of a type id: false, 0, 0.0, an empty buf or "".
   */
  public static Value defaultValue(int typeId)
  {
    switch (typeId)
    {
      case boolId:   return Bool.FALSE;
      case byteId:   return Byte.make(0);
      case shortId:  return Short.make(0);
      case intId:    return Int.make(0);
      case longId:   return Long.make(0);
      case floatId:  return Float.make(0f);
      case doubleId: return Double.make(0d);
      case bufId:    return new Buf();
      case strId:    return Str.make("");
      default: return null;
    }
  }
}
