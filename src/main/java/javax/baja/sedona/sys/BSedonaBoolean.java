/*
 * Three-state enum mirroring the Sedona Bool: ordinals 0, 1 and 2 stand for false, true and null,
 * each held by one shared instance. Conversions to and from Bool can therefore compare by
 * identity. Lookup by ordinal or tag goes through the frozen enum range. Display text uses
 * Niagara's boolean text and, for null, a nullText facet or the null status tag.
 */
package javax.baja.sedona.sys;

import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Bool;

/**
 * Sedona Bool.
 *
 */
public final class BSedonaBoolean extends BFrozenEnum implements BIBoolean
{
  public static final BSedonaBoolean False = new BSedonaBoolean(0);
  public static final BSedonaBoolean True  = new BSedonaBoolean(1);
  /**
   * Null is the value ValueUtil.toNiagara gives for bool slots and is also DEFAULT.
   */
  public static final BSedonaBoolean Null  = new BSedonaBoolean(2);

  public static final int FALSE = 0;
  public static final int TRUE  = 1;
  public static final int NULL  = 2;

  public static final BSedonaBoolean make(int ordinal)
  {
    return (BSedonaBoolean)False.getRange().get(ordinal, false);
  }

  public static final BSedonaBoolean make(String tag)
  {
    return (BSedonaBoolean)False.getRange().get(tag);
  }

  public static final BSedonaBoolean make(boolean b)
  {
    return b ? True : False;
  }

  public boolean isNull()
  {
    return getOrdinal() == NULL;
  }

  /**
   * Any ordinal above 0 is true, so Null reads as true through BIBoolean; only isNull tells it
   * apart.
   */
  public boolean getBoolean() { return getOrdinal() > 0; }
  public BFacets getBooleanFacets() { return BFacets.NULL; }

  public String toString(Context c)
  {
    switch(getOrdinal())
    {
      case FALSE:
        return BBoolean.toString(false, c);
      case TRUE:
        return BBoolean.toString(true, c);
      case NULL:
      {
        // check nullText facet if on context
        if (c != null)
        {
          // A nullText facet on the context overrides the default text and is shown through its
          // toString.
          BObject nullText = c.getFacet("nullText");
          if (nullText != null) return nullText.toString();
        }

        // use default nullText from BStatus (null status bit)
        return BStatus.DEFAULT.getDisplayTag(BStatus.NULL, c);
      }
      default:
        throw new IllegalStateException();
    }
  }

  //////////////////////////////////////////////////////////////////
  // Conversions
  //////////////////////////////////////////////////////////////////

  public final Bool toBool()
  {
    // Identity checks hold because the private constructor is used only for the three constants;
    // anything else throws.
    if (this == False) return Bool.FALSE;
    if (this == True)  return Bool.TRUE;
    if (this == Null)  return Bool.NULL;
    throw new IllegalStateException("Invalid ordinal: " + getOrdinal());
  }

  public static final BSedonaBoolean fromBool(Bool val)
  {
    // Compares against Bool's constants by identity, so a Bool that is none of FALSE, TRUE or NULL
    // throws IllegalStateException.
    if (val == Bool.FALSE) return False;
    if (val == Bool.TRUE)  return True;
    if (val == Bool.NULL)  return Null;
    throw new IllegalStateException("Invalid bool: " + val);
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  //////////////////////////////////////////////////////////////////
  // Fields
  //////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaBoolean.class);

  public static final BSedonaBoolean DEFAULT = Null;

  //////////////////////////////////////////////////////////////////
  // BObject
  //////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }

  private BSedonaBoolean(int ordinal) { super(ordinal); }
}
