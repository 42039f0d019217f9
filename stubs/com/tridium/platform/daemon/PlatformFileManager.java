// Stand-in for the host's com.tridium.platform.daemon.PlatformFileManager: copies files from a platform daemon to this machine.
package com.tridium.platform.daemon;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.platform.FileTransferOperation;
import javax.baja.platform.ICancelHint;

public final class PlatformFileManager
{
  public static PlatformFileManager make(BDaemonSession session) { return new PlatformFileManager(session); }

  private PlatformFileManager(BDaemonSession session) { this.session = session; }

  /** Gets the daemon's file (a folder with all it holds) into the operation's local folder. */
  public void transfer(FileTransferOperation op, ICancelHint cancel)
    throws Exception
  {
    BIFile remote = session.getFileSpace().findFile(op.getRemotePath());
    if (remote == null) throw new java.io.FileNotFoundException("Not on the platform: " + op.getRemotePath());
    get(remote, op.getLocalPath());
  }

  private void get(BIFile remote, FilePath localDir)
    throws Exception
  {
    FilePath to = localDir.merge(remote.getFileName());
    if (!remote.isDirectory())
    {
      DaemonFileUtil.copy(remote.getInputStream(), BFileSystem.INSTANCE.makeFile(to).getOutputStream());
      return;
    }
    BFileSystem.INSTANCE.makeDir(to);
    BIFile[] kids = session.getFileSpace().getChildren(remote);
    for (int i=0; i<kids.length; ++i) get(kids[i], to);
  }

  private final BDaemonSession session;
}
