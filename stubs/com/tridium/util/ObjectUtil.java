// Stand-in for the host's com.tridium.util.ObjectUtil: object helpers.
package com.tridium.util;

public final class ObjectUtil
{
  /** Anything that can say whether it holds a name. */
  public static interface NameContainer
  {
    public boolean contains(String name);
  }

  public static boolean equals(Object a, Object b) { return a == null ? b == null : a.equals(b); }
}
