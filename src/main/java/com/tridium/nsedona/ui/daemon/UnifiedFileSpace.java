/*
 * Gives one interface over the two places a Sedona environment can live: the local machine, or a
 * platform daemon reached through a BDaemonSession. The static factories pick LocalUnified, backed
 * by BFileSystem.INSTANCE, or DaemonUnified, backed by the session's daemon file space, and
 * callers then use the abstract operations without caring which one they hold. Each TransferItem
 * names a file and its path relative to Sedona home, and each implementation resolves that path
 * against its own getSedonaHome. The daemon side batches a call's work into one
 * FileTransferMessage, while the local side loops over the items with its own progress task and
 * cancel checks.
 */
package com.tridium.nsedona.ui.daemon;

import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.daemon.DaemonFileUtil;
import com.tridium.platform.daemon.PlatformFileManager;
import com.tridium.platform.daemon.file.BDaemonFileSpace;
import com.tridium.platform.daemon.message.FileTransferMessage;
import com.tridium.platform.daemon.task.CancelableDaemonSessionTask;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;

import javax.baja.file.BDirectory;
import javax.baja.file.BFileSpace;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.platform.FileTransferOperation;
import javax.baja.platform.ICancelHint;
import javax.baja.util.Lexicon;
import javax.baja.util.Queue;

import sedona.Env;

//
// UnifiedFileSpace wraps a local or remote file space.  When doing remote
// file operations we are careful to always use a FilePath which is relative
// to the sandbox, so we never have to worry about the Sedona environment's
// home location.  On the other hand when doing local operations we can use
// absolute OS path.
//
public abstract class UnifiedFileSpace
{

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public static UnifiedFileSpace makeLocal(BDaemonSession daemonSession)
  {
    return new LocalUnified(daemonSession);
  }

  public static UnifiedFileSpace makeDaemon(BDaemonSession daemonSession)
  {
    return new DaemonUnified(daemonSession);
  }

  protected UnifiedFileSpace(BDaemonSession daemonSession, BFileSpace delegate)
  {
    this.daemonSession = daemonSession;
    this.delegate = delegate;
  }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public final BFileSpace getFileSpace()
  {
    return delegate;
  }

  public final boolean isLocalFileSpace()
  {
    // LocalUnified passes BFileSystem.INSTANCE as the delegate, so spaces from makeLocal report
    // true by identity.
    return delegate == BFileSystem.INSTANCE;
  }

////////////////////////////////////////////////////////////////
// Operations
////////////////////////////////////////////////////////////////

  public abstract FilePath getSedonaHome();
  public abstract BIFile[] getChildren(BIFile dir);
  public abstract BIFile findFile(FilePath path);
  public abstract BIFile mkdir(FilePath path);
  /**
   * Each item's sedonaHomeRelPath is resolved against getSedonaHome of the implementing space.
   */
  public abstract void transfer(BEnvTable.TransferItem[] items, ICancelHint cancel, DaemonSessionTaskListener listener) throws Exception;
  public abstract void delete(BEnvTable.TransferItem[] items, ICancelHint cancel, DaemonSessionTaskListener listener) throws Exception;

////////////////////////////////////////////////////////////////
// DaemonUnified
////////////////////////////////////////////////////////////////

  private static class DaemonUnified
    extends UnifiedFileSpace
  {
    public DaemonUnified(BDaemonSession daemonSession)
    {
      super(daemonSession, daemonSession.getFileSpace());
      // fs is kept typed as BDaemonFileSpace, the type that FileTransferMessage and DaemonFileUtil
      // take.
      this.fs = daemonSession.getFileSpace();
    }

    public FilePath getSedonaHome()
    {
      // remote operations are always relative to the sandbox
      return new FilePath("!sedona");
    }

    public BIFile[] getChildren(BIFile dir)
    {
      // dir must be a BDirectory, otherwise the cast throws.
      return DaemonFileUtil.listFiles((BDirectory)dir, null);
    }

    public BIFile findFile(FilePath path)
    {
      return DaemonFileUtil.findFile(fs, path, null);
    }

    public BIFile mkdir(FilePath path)
    {
      // Collects the path and each missing ancestor, climbing until an ancestor exists or there is
      // no parent. For !sedona/kits/foo, where only !sedona exists, it collects !sedona/kits/foo
      // and !sedona/kits, then sends one mkdir message per collected path.
      Queue stack = new Queue();
      try
      {
        FilePath f = path;
        while (f != null && findFile(f) == null)
        {
          stack.push(f);
          f = f.getParent();
        }

        while (!stack.isEmpty())
        {
          FileTransferMessage msg = FileTransferMessage.makeMkDir((FilePath)stack.dequeue(), fs);
          DaemonFileUtil.transfer(daemonSession, msg, null);
        }

        // Looks the path up again, so the caller gets the directory as the daemon now reports it,
        // or null if it still isn't found.
        return findFile(path);
      }
      catch(Exception e)
      {
        // Any failure while checking or creating directories yields null instead of an exception.
        return null;
      }
    }

    public void delete(BEnvTable.TransferItem[] items, ICancelHint cancel, DaemonSessionTaskListener listener)
      throws Exception
    {
      // All deletes go into one message, so the daemon handles them in a single transfer with one
      // cancel hint and one listener.
      FileTransferMessage msg = new FileTransferMessage(fs);
      for (int i=0; i<items.length; ++i)
        msg.addDelete(items[i].file.getFilePath());
      DaemonFileUtil.transfer(daemonSession, msg, cancel, listener);
    }

    public void transfer(BEnvTable.TransferItem[] items, ICancelHint cancel, DaemonSessionTaskListener listener)
      throws Exception
    {
      FilePath rootPath = getSedonaHome();
      FileTransferMessage msg = new FileTransferMessage(fs);
      for (int i=0; i<items.length; ++i)
      {
        // Directories are skipped. Each file is sent to its relative path merged onto !sedona, so
        // kits/foo/foo.kit goes to that path under the sandbox home.
        if (items[i].file.isDirectory()) continue;
        msg.addFile(items[i].file, rootPath.merge(items[i].sedonaHomeRelPath));
      }
      DaemonFileUtil.transfer(daemonSession, msg, cancel, listener);
    }

    BDaemonFileSpace fs;
  }

////////////////////////////////////////////////////////////////
// LocalUnified
////////////////////////////////////////////////////////////////

  private static class LocalUnified
    extends UnifiedFileSpace
  {
    public LocalUnified(BDaemonSession daemonSession)
    {
      super(daemonSession, BFileSystem.INSTANCE);
      this.lfs  = BFileSystem.INSTANCE;
    }

    public FilePath getSedonaHome()
    {
      // local operations are always absolute
      return lfs.localFileToPath(Env.home);
    }

    public BIFile[] getChildren(BIFile dir)
    {
      return lfs.getChildren(dir);
    }

    public BIFile findFile(FilePath path)
    {
      return lfs.findFile(path);
    }

    public BIFile mkdir(FilePath path)
    {
      try
      {
        return lfs.makeDir(path);
      }
      catch(Exception e)
      {
        return null;
      }
    }

    public void transfer(BEnvTable.TransferItem[] items, ICancelHint cancel, DaemonSessionTaskListener listener)
      throws Exception
    {
      // progress monitor
      checkCanceled(cancel);
      // The cancel check just above runs before this task exists, so an already-canceled call
      // throws without sending taskStarted or taskFinished. The task's total is the item count.
      CancelableDaemonSessionTask task = new CancelableDaemonSessionTask(
        lex, "ufs.transferTitle", "ufs.transferMessage", items.length, cancel);
      // A null listener is swapped for the no-op listener, so the calls below need no null checks.
      if (listener == null) listener = DaemonSessionTaskListener.NULL_TASK_LISTENER;
      task.setProgress(0);
      listener.taskStarted(task);

      // commence loop
      try
      {
        FilePath rootPath = getSedonaHome();
        for (int i=0; i<items.length; ++i)
        {
          checkCanceled(cancel);
          // Progress is the index of the item being started, so three items show 0, 1 and 2 before
          // the task is finished.
          task.setProgress(i);
          task.setMessage("Transferring " + items[i].sedonaHomeRelPath);
          listener.taskUpdated(task);

          // create a file transfer operation
          FilePath destDir = rootPath.merge(items[i].sedonaHomeRelPath.getParent());
          // The destination is the parent of the relative path under the local home, so
          // kits/foo/foo.kit is fetched into the kits/foo directory there. The operation runs
          // through PlatformFileManager for this space's daemon session.
          FileTransferOperation op = FileTransferOperation.makeGet(items[i].file.getFilePath(), destDir);

          // send to the daemon
          PlatformFileManager.make(daemonSession).transfer(op, null);
        }
      }
      finally
      {
        // Runs on success, failure and cancel alike, so every task started above is finished.
        listener.taskFinished(task);
      }
    }

    public void delete(BEnvTable.TransferItem[] items, ICancelHint cancel, DaemonSessionTaskListener listener)
      throws Exception
    {
      // progress monitor
      checkCanceled(cancel);
      CancelableDaemonSessionTask task = new CancelableDaemonSessionTask(
        lex, "ufs.deleteTitle", "ufs.deleteMessage", items.length, cancel);
      if (listener == null) listener = DaemonSessionTaskListener.NULL_TASK_LISTENER;
      task.setProgress(0);
      listener.taskStarted(task);

      // commence loop
      try
      {
        getSedonaHome();
        for (int i=0; i<items.length; ++i)
        {
          checkCanceled(cancel);
          task.setProgress(i);
          task.setMessage("Deleting " + items[i].sedonaHomeRelPath);
          listener.taskUpdated(task);

          // Each file is deleted at its own path, not at its path under Sedona home.
          lfs.delete(items[i].file.getFilePath());
        }
      }
      finally
      {
        listener.taskFinished(task);
      }
    }

    private final void checkCanceled(ICancelHint cancel)
      throws ICancelHint.CanceledException
    {
      // A null hint means the work can't be canceled.
      if (cancel != null && cancel.isCanceled())
        throw new ICancelHint.CanceledException();
    }

    private Lexicon lex;
    /**
     * Holds BFileSystem.INSTANCE, the same object as the delegate, typed for makeDir,
     * localFileToPath and delete.
     */
    private BFileSystem lfs;
{
// An instance initializer, so the lexicon lookup runs for every LocalUnified created.
 lex = Lexicon.make(UnifiedFileSpace.class);
}
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected final BDaemonSession daemonSession;
  private final BFileSpace delegate;

}
