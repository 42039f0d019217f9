// Stand-in for the host's com.tridium.platform.daemon.DaemonFileUtil: lists and finds a daemon's files and sends it file transfer messages (here carried out on the daemon's folder).
package com.tridium.platform.daemon;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.baja.file.BDirectory;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.file.FileUtil;
import javax.baja.platform.ICancelHint;
import javax.baja.sys.Context;

import com.tridium.platform.daemon.file.BDaemonFileSpace;
import com.tridium.platform.daemon.message.FileTransferMessage;
import com.tridium.platform.daemon.task.CancelableDaemonSessionTask;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;

public final class DaemonFileUtil
{
  public static BIFile[] listFiles(BDirectory dir, Context cx) { return dir.getFileSpace().getChildren(dir); }

  /** Null when the daemon has no such file. */
  public static BIFile findFile(BDaemonFileSpace space, FilePath path, Context cx) { return space.findFile(path); }

  public static void transfer(BDaemonSession session, FileTransferMessage msg, ICancelHint cancel)
    throws Exception
  {
    transfer(session, msg, cancel, null);
  }

  /** Carries out the message's operations in order; a cancel is honoured between operations. */
  public static void transfer(BDaemonSession session, FileTransferMessage msg, ICancelHint cancel, DaemonSessionTaskListener listener)
    throws Exception
  {
    if (listener == null) listener = DaemonSessionTaskListener.NULL_TASK_LISTENER;
    List ops = msg.getOps();
    CancelableDaemonSessionTask task = new CancelableDaemonSessionTask(null, "File transfer", "Sending", ops.size(), cancel);
    BDaemonFileSpace space = msg.getFileSpace();
    listener.taskStarted(task);
    try
    {
      for (int i=0; i<ops.size(); ++i)
      {
        if (task.isCanceled()) throw new ICancelHint.CanceledException();
        FileTransferMessage.Op op = (FileTransferMessage.Op)ops.get(i);
        task.setProgress(i);
        task.setMessage(op.toString());
        listener.taskUpdated(task);
        if (op.kind == FileTransferMessage.MKDIR) space.makeDir(op.path);
        else if (op.kind == FileTransferMessage.DELETE) space.delete(op.path);
        else copy(op.src.getInputStream(), space.makeFile(op.path).getOutputStream());
      }
    }
    finally
    {
      listener.taskFinished(task);
    }
  }

  static void copy(InputStream in, OutputStream out)
    throws Exception
  {
    try { FileUtil.pipe(in, out); }
    finally { in.close(); out.close(); }
  }
}
