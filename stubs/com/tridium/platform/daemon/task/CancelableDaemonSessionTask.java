// Stand-in for the host's com.tridium.platform.daemon.task.CancelableDaemonSessionTask: a daemon task with progress (of a total) that the user may cancel.
package com.tridium.platform.daemon.task;

import javax.baja.platform.ICancelHint;
import javax.baja.util.Lexicon;

public class CancelableDaemonSessionTask
  extends DaemonSessionTask
{
  public CancelableDaemonSessionTask(Lexicon lex, String titleKey, String msgKey, int total, ICancelHint cancel)
  {
    super(lex, titleKey, msgKey);
    this.cancel = cancel;
  }

  /** A task of unknown size that cannot be cancelled. */
  public CancelableDaemonSessionTask(Lexicon lex, String titleKey, String msgKey) { this(lex, titleKey, msgKey, 0, null); }

  public void setProgress(int progress) {}
  public boolean isCanceled() { return cancel != null && cancel.isCanceled(); }

  private final ICancelHint cancel;
}
