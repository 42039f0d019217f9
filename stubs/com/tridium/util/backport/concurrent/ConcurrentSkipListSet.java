// Stand-in for the host's com.tridium.util.backport.concurrent.ConcurrentSkipListSet: the JDK's ConcurrentSkipListSet under the host's name.
package com.tridium.util.backport.concurrent;

import java.util.Comparator;

public class ConcurrentSkipListSet
  extends java.util.concurrent.ConcurrentSkipListSet
{
  public ConcurrentSkipListSet(Comparator c) { super(c); }
}
