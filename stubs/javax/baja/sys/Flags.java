// Stand-in for the host's javax.baja.sys.Flags: slot flag bits and their names.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 0x01;
  public static final int TRANSIENT = 0x02;
  public static final int HIDDEN = 0x04;
  public static final int SUMMARY = 0x08;
  public static final int DEFAULT_ON_CLONE = 0x10;
  public static final int OPERATOR = 0x20;
  public static final int EXECUTE_ON_CLIENT = 0x40;
  public static final int ASYNC = 0x80;
  public static final int NO_RUN = 0x100;
  public static final int CONFIRM_REQUIRED = 0x200;
  public static final int FAN_IN = 0x400;

  public static final class Flag
  {
    Flag(String name, int mask) { this.name = name; this.mask = mask; }
    public String getName() { return name; }
    public int getMask() { return mask; }
    private final String name;
    private final int mask;
  }

  private static final Flag[] all =
  {
    new Flag("readonly", READONLY), new Flag("transient", TRANSIENT), new Flag("hidden", HIDDEN),
    new Flag("summary", SUMMARY), new Flag("defaultOnClone", DEFAULT_ON_CLONE), new Flag("operator", OPERATOR),
    new Flag("executeOnClient", EXECUTE_ON_CLIENT), new Flag("async", ASYNC), new Flag("noRun", NO_RUN),
    new Flag("confirmRequired", CONFIRM_REQUIRED), new Flag("fanIn", FAN_IN),
  };

  /** The flag of that name, or null. */
  public static Flag getByName(String name)
  {
    for (int i=0; i<all.length; ++i) if (all[i].name.equals(name)) return all[i];
    return null;
  }
}
