// Stand-in for the host's com.tridium.platform.BOperatingSystemEnum: the host's operating systems; isOS tells whether this machine runs one.
package com.tridium.platform;

import javax.baja.sys.BFrozenEnum;

public final class BOperatingSystemEnum
  extends BFrozenEnum
{
  public static final BOperatingSystemEnum qnx = new BOperatingSystemEnum(0);

  private BOperatingSystemEnum(int ordinal) { super(ordinal); }

  /** True when the os.name of this JVM names that system. */
  public static boolean isOS(BOperatingSystemEnum os) { return System.getProperty("os.name", "").toLowerCase().indexOf(os.getTag()) >= 0; }
}
