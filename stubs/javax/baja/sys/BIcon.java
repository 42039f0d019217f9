// Stand-in for the host's javax.baja.sys.BIcon: an icon named by an ord string; nothing is drawn.
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  public static BIcon std(String name) { return make("module://icons/x16/" + name); }

  public static BIcon make(String ord) { return new BIcon(ord, null); }

  public static BIcon make(BIcon base, BIcon overlay) { return new BIcon(base.ord, overlay); }

  private BIcon(String ord, BIcon overlay) { this.ord = ord; this.overlay = overlay; }

  public String encodeToString() { return overlay == null ? ord : ord + "+" + overlay.encodeToString(); }

  public BObject decodeFromString(String s) { return make(s); }

  public static final BIcon DEFAULT = make("");

  private final String ord;
  private final BIcon overlay;
}
