// Stand-in for the host's com.tridium.platform.daemon.message.FileTransferMessage: a list of file operations (make folder, delete, put a file) sent to a platform daemon in one message.
package com.tridium.platform.daemon.message;

import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;

import com.tridium.platform.daemon.file.BDaemonFileSpace;

public class FileTransferMessage
{
  public static final int MKDIR = 0, DELETE = 1, PUT = 2;

  public FileTransferMessage(BDaemonFileSpace space) { this.space = space; }

  public static FileTransferMessage makeMkDir(FilePath path, BDaemonFileSpace space)
  {
    FileTransferMessage m = new FileTransferMessage(space);
    m.ops.add(new Op(MKDIR, path, null));
    return m;
  }

  public void addDelete(FilePath path) { ops.add(new Op(DELETE, path, null)); }

  /** Put the local file src at the daemon's path dest; the daemon makes the missing folders. */
  public void addFile(BIFile src, FilePath dest) { ops.add(new Op(PUT, dest, src)); }

  public BDaemonFileSpace getFileSpace() { return space; }
  public List getOps() { return ops; }

  public static final class Op
  {
    Op(int kind, FilePath path, BIFile src) { this.kind = kind; this.path = path; this.src = src; }
    public String toString() { return (kind == MKDIR ? "mkdir " : kind == DELETE ? "delete " : "put ") + path; }
    public final int kind;
    public final FilePath path;
    public final BIFile src;
  }

  private final BDaemonFileSpace space;
  private final ArrayList ops = new ArrayList();
}
