// Stand-in for the host's com.tridium.util.backport.concurrent.BlockingQueue: a queue whose poll can wait.
package com.tridium.util.backport.concurrent;

public interface BlockingQueue
  extends java.util.Queue
{
  /**
   * This stub declares only timed poll and drainTo, unlike the JDK's BlockingQueue, which also has
   * put, take and timed offer.
   */
  public Object poll(long timeout, TimeUnit unit)
    throws InterruptedException;

  public int drainTo(java.util.Collection c);
}
