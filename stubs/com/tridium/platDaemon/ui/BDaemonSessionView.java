// Stand-in for the host's com.tridium.platDaemon.ui.BDaemonSessionView: a view on a platform daemon session (or a nav node under it); it follows the session's tasks and can cancel the running one.
package com.tridium.platDaemon.ui;

import javax.baja.platform.ICancelHint;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.workbench.view.BWbView;

import com.tridium.platform.BSessionNavNode;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.task.DaemonSessionTask;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;

public abstract class BDaemonSessionView
  extends BWbView
  implements DaemonSessionTaskListener, ICancelHint
{
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BDaemonSession session = value instanceof BSessionNavNode ? (BDaemonSession)((BSessionNavNode)value).getSession() : (BDaemonSession)value;
    doLoadSession(session, cx);
  }

  protected void doLoadSession(BDaemonSession session, Context cx) throws Exception {}

  public void taskStarted(DaemonSessionTask task) { this.task = task; canceled = false; }
  public void taskUpdated(DaemonSessionTask task) { this.task = task; }
  public void taskFinished(DaemonSessionTask task) { this.task = null; }

  /** The user's cancel of the running task. */
  public void cancel() { canceled = true; }
  public boolean isCanceled() { return canceled; }

  public String describe() { return task == null ? "" : String.valueOf(task); }

  private DaemonSessionTask task;
  private boolean canceled;
}
