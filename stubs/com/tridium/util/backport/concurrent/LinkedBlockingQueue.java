// Stand-in for the host's com.tridium.util.backport.concurrent.LinkedBlockingQueue: the JDK's LinkedBlockingQueue under the host's name.
package com.tridium.util.backport.concurrent;

public class LinkedBlockingQueue
  extends java.util.concurrent.LinkedBlockingQueue
  implements BlockingQueue
{
  public Object poll(long timeout, TimeUnit unit)
    throws InterruptedException
  {
    return poll(timeout, unit.toJdk());
  }
}
