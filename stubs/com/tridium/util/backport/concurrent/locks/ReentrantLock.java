// Stand-in for the host's com.tridium.util.backport.concurrent.locks.ReentrantLock: the JDK's ReentrantLock under the host's name.
package com.tridium.util.backport.concurrent.locks;

public class ReentrantLock
  extends java.util.concurrent.locks.ReentrantLock
{
}
