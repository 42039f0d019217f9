// Stand-in for the device framework's sedona.Component: a typed component holding one value per property slot.
package sedona;

import java.nio.charset.StandardCharsets;

/**
 * Base of offline and SOX components. Children and links are kept by the
 * subclasses; here a component has none.
 */
public class Component
  implements Constants
{
  public Component(Type type, String name, int id)
  {
    this.type = type;
    this.name = name;
    this.id   = id;
    this.values = new Value[type.slots.length];
    for (int i=0; i<values.length; ++i)
      if (type.slots[i].isProp()) values[i] = type.slots[i].def();
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public int id() { return id; }
  public String name() { return name; }
  public Component getParent() { return null; }
  public Component[] getChildren() { return new Component[0]; }
  public Link[] links() { return new Link[0]; }

  public String toString() { return name + " [" + type + " id=" + id + "]"; }

  /**
   * Null if the name is valid, else the error key: "empty", "tooLong"
   * (more than 7 chars) or "invalidChar" (must be a letter followed by
   * letters, digits or '_').
   */
  public static String checkName(String name)
  {
    if (name == null || name.length() == 0) return "empty";
    if (name.length() > 7) return "tooLong";
    for (int i=0; i<name.length(); ++i)
    {
      char c = name.charAt(i);
      boolean alpha = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
      if (!alpha && (i == 0 || !((c >= '0' && c <= '9') || c == '_'))) return "invalidChar";
    }
    return null;
  }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  public Slot slot(String name) { return type.slot(name); }

  public Value get(Slot slot) { return values[index(slot)]; }

  public Value get(String name) { return get(checkSlot(name)); }

  public int getInt(Slot slot) { return ((Int)get(slot)).val; }
  public long getLong(Slot slot) { return ((Long)get(slot)).val; }
  public float getFloat(Slot slot) { return ((Float)get(slot)).val; }
  public double getDouble(Slot slot) { return ((Double)get(slot)).val; }

  /**
   * Integer values take the slot's kind (byte, short, int); a buf slot
   * keeps a Str if asStr, else a Buf. Any other kind must match.
   */
  public void set(Slot slot, Value val)
  {
    int i = index(slot);
    slot = type.slots[i];
    int want = slot.valueTypeId();
    if (val instanceof Int && slot.type.isInteger())
    {
      int v = ((Int)val).val;
      val = want == byteId ? Byte.make(v) : want == shortId ? Short.make(v) : (Value)Int.make(v);
    }
    else if (want == strId && val instanceof Buf)
      val = Str.make(new String(((Buf)val).trim(), StandardCharsets.UTF_8));
    else if (want == bufId && val instanceof Str)
      val = new Buf(((Str)val).val.getBytes(StandardCharsets.UTF_8));
    if (val == null || val.typeId() != want)
      throw new IllegalArgumentException("Cannot set " + slot.qname + " (" + slot.type + ") to " + val);
    values[i] = val;
  }

  public void set(String name, Value val) { set(checkSlot(name), val); }

  public void setInt(String name, int val) { set(name, Int.make(val)); }

  public void setBuf(String name, Buf val) { set(name, val); }

////////////////////////////////////////////////////////////////
// Binary
////////////////////////////////////////////////////////////////

  /** Write the config (or runtime) property values in slot order. */
  public void encodeProps(Buf out, boolean config)
  {
    for (int i=0; i<values.length; ++i)
    {
      Slot s = type.slots[i];
      if (s.isProp() && s.isConfig() == config) values[i].encodeBinary(out);
    }
  }

  /** Read what encodeProps wrote. */
  public void decodeProps(Buf in, boolean config)
  {
    for (int i=0; i<values.length; ++i)
    {
      Slot s = type.slots[i];
      if (s.isProp() && s.isConfig() == config) set(s, Value.decodeBinary(s.valueTypeId(), in));
    }
  }

////////////////////////////////////////////////////////////////
// Util
////////////////////////////////////////////////////////////////

  private Slot checkSlot(String name)
  {
    Slot s = type.slot(name);
    if (s == null) throw new IllegalArgumentException("No slot " + type + "." + name);
    return s;
  }

  /** The slot must be a property of this component's type (matched by id and name). */
  private int index(Slot slot)
  {
    if (slot.id >= values.length || !type.slots[slot.id].name.equals(slot.name) || slot.isAction())
      throw new IllegalArgumentException("Not a property of " + type + ": " + slot);
    return slot.id;
  }

  public final Type type;
  protected String name;
  protected int id;
  protected final Value[] values;
}
