// Stand-in for the device framework's sedona.Constants: the sys kit value type ids.
package sedona;

public interface Constants
{
  public static final int voidId   = 0;
  public static final int boolId   = 1;
  public static final int byteId   = 2;
  public static final int shortId  = 3;
  public static final int intId    = 4;
  public static final int longId   = 5;
  public static final int floatId  = 6;
  public static final int doubleId = 7;
  public static final int bufId    = 8;
  public static final int strId    = 101;
}
