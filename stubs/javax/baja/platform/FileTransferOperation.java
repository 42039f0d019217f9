// Stand-in for the host's javax.baja.platform.FileTransferOperation: one file copy between a platform daemon and this machine.
package javax.baja.platform;

import javax.baja.file.FilePath;

public final class FileTransferOperation
{
  /** Get the daemon's file (or folder) remoteFile into the local folder localDestDir. */
  public static FileTransferOperation makeGet(FilePath remoteFile, FilePath localDestDir) { return new FileTransferOperation(remoteFile, localDestDir); }

  private FileTransferOperation(FilePath remote, FilePath local) { this.remote = remote; this.local = local; }

  public FilePath getRemotePath() { return remote; }
  public FilePath getLocalPath() { return local; }
  public String toString() { return "get " + remote + " -> " + local; }

  private final FilePath remote, local;
}
