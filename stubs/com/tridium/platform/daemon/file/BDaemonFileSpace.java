// Stand-in for the host's com.tridium.platform.daemon.file.BDaemonFileSpace: the files of a platform daemon's machine; here a folder on this machine ("!sedona/..." is the daemon's Sedona home, other "!" paths lie beside it).
package com.tridium.platform.daemon.file;

import java.io.File;
import java.io.IOException;

import javax.baja.file.BDataFile;
import javax.baja.file.BDirectory;
import javax.baja.file.BFileSpace;
import javax.baja.file.BIFile;
import javax.baja.file.BLocalFileStore;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.sys.Context;

import com.tridium.platform.daemon.BDaemonSession;

public class BDaemonFileSpace
  extends BFileSpace
{
  public BDaemonFileSpace(BDaemonSession session, File sedonaHome)
  {
    super("file");
    this.session = session;
    this.sedonaHome = sedonaHome.getAbsoluteFile();
  }

  public BDaemonSession getSession() { return session; }

  public BOrd getAbsoluteOrd() { return BOrd.make(session.getAbsoluteOrd(), "file:"); }

  /** The folder on this machine that holds the daemon's file at that path. */
  public File toLocalFile(FilePath path)
  {
    String[] n = path.getNames();
    boolean sedona = n.length > 0 && n[0].equals("sedona");
    File f = sedona ? sedonaHome : sedonaHome.getParentFile();
    for (int i=sedona ? 1 : 0; i<n.length; ++i) f = new File(f, n[i]);
    return f;
  }

  /** Paths are kept in the daemon's own "!name/..." form. */
  private static FilePath norm(FilePath path)
  {
    StringBuffer s = new StringBuffer("!");
    String[] n = path.getNames();
    for (int i=0; i<n.length; ++i) s.append(i == 0 ? "" : "/").append(n[i]);
    return new FilePath(s.toString());
  }

  public BIFile findFile(FilePath path)
  {
    File f = toLocalFile(path);
    if (!f.exists()) return null;
    BLocalFileStore store = new BLocalFileStore(this, norm(path), f);
    return f.isDirectory() ? (BIFile)new BDirectory(store) : new BDataFile(store);
  }

  public BIFile makeDir(FilePath path, Context cx)
    throws IOException
  {
    File f = toLocalFile(path);
    if (!f.isDirectory() && !f.mkdir()) throw new IOException("Cannot make dir " + path);
    return findFile(path);
  }

  protected File localFile(FilePath path) { return toLocalFile(path); }

  private final BDaemonSession session;
  private final File sedonaHome;
}
