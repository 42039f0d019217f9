// Stand-in for the host's com.tridium.platform.daemon.task.DaemonSessionTaskListener: told when a daemon task starts, progresses and ends.
package com.tridium.platform.daemon.task;

public interface DaemonSessionTaskListener
{
  public void taskStarted(DaemonSessionTask task);
  public void taskUpdated(DaemonSessionTask task);
  public void taskFinished(DaemonSessionTask task);

  /** Ignores every call. */
  public static final DaemonSessionTaskListener NULL_TASK_LISTENER = new DaemonSessionTaskListener()
  {
    public void taskStarted(DaemonSessionTask task) {}
    public void taskUpdated(DaemonSessionTask task) {}
    public void taskFinished(DaemonSessionTask task) {}
  };
}
