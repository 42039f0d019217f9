// Stand-in for the host's com.tridium.util.backport.concurrent.ConcurrentMap: the JDK's ConcurrentMap under the host's name.
package com.tridium.util.backport.concurrent;

public interface ConcurrentMap
  extends java.util.concurrent.ConcurrentMap
{
}
