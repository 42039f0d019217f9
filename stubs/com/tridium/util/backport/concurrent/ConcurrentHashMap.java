// Stand-in for the host's com.tridium.util.backport.concurrent.ConcurrentHashMap: the JDK's ConcurrentHashMap under the host's name.
package com.tridium.util.backport.concurrent;

public class ConcurrentHashMap
  extends java.util.concurrent.ConcurrentHashMap
  implements ConcurrentMap
{
}
