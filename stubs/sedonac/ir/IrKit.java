// Stand-in for the device framework compiler's sedonac.ir.IrKit: a compiled kit and its types.
package sedonac.ir;

import sedona.util.Version;

public class IrKit
{
  public IrKit(String name, int checksum, Version version)
  {
    this.name = name;
    this.checksum = checksum;
    this.version = version;
  }

  public String toString() { return name; }

  public final String name;
  public final int checksum;
  public final Version version;
  public IrType[] types = new IrType[0];
}
