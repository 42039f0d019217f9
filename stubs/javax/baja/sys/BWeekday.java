// Stand-in for the host's javax.baja.sys.BWeekday: the days of the week, ordinal 0 = Sunday.
package javax.baja.sys;

public final class BWeekday
  extends BFrozenEnum
{
  public static final BWeekday sunday = new BWeekday(0);
  public static final BWeekday monday = new BWeekday(1);
  public static final BWeekday tuesday = new BWeekday(2);
  public static final BWeekday wednesday = new BWeekday(3);
  public static final BWeekday thursday = new BWeekday(4);
  public static final BWeekday friday = new BWeekday(5);
  public static final BWeekday saturday = new BWeekday(6);

  private static final BWeekday[] ALL = { sunday, monday, tuesday, wednesday, thursday, friday, saturday };

  /** The weekday of that ordinal (0-6); IllegalArgumentException otherwise. */
  public static BWeekday make(int ordinal)
  {
    if (ordinal < 0 || ordinal >= ALL.length) throw new IllegalArgumentException("Invalid weekday: " + ordinal);
    return ALL[ordinal];
  }

  private BWeekday(int ordinal) { super(ordinal); }

  /** The first three letters of the display tag, e.g. "Sun". */
  public String getShortDisplayTag(Context cx) { return getDisplayTag(cx).substring(0, 3); }

  public static final Type TYPE = Sys.loadType(BWeekday.class);
}
