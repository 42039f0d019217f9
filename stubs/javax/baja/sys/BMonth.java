// Stand-in for the host's javax.baja.sys.BMonth: the months of the year, ordinal 0 = January.
package javax.baja.sys;

public final class BMonth
  extends BFrozenEnum
{
  public static final BMonth january = new BMonth(0);
  public static final BMonth february = new BMonth(1);
  public static final BMonth march = new BMonth(2);
  public static final BMonth april = new BMonth(3);
  public static final BMonth may = new BMonth(4);
  public static final BMonth june = new BMonth(5);
  public static final BMonth july = new BMonth(6);
  public static final BMonth august = new BMonth(7);
  public static final BMonth september = new BMonth(8);
  public static final BMonth october = new BMonth(9);
  public static final BMonth november = new BMonth(10);
  public static final BMonth december = new BMonth(11);

  private static final BMonth[] ALL = { january, february, march, april, may, june, july, august, september, october, november, december };

  /** The month of that ordinal (0-11); IllegalArgumentException otherwise. */
  public static BMonth make(int ordinal)
  {
    if (ordinal < 0 || ordinal >= ALL.length) throw new IllegalArgumentException("Invalid month: " + ordinal);
    return ALL[ordinal];
  }

  private BMonth(int ordinal) { super(ordinal); }

  /** The first three letters of the display tag, e.g. "Jan". */
  public String getShortDisplayTag(Context cx) { return getDisplayTag(cx).substring(0, 3); }

  public static final Type TYPE = Sys.loadType(BMonth.class);
}
