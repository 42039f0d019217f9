// Stand-in for the host's com.tridium.platform.daemon.BDaemonSession: a connection to a platform daemon; plain stand-in whose "remote" files are a folder on this machine, its Sedona home named by -Ddaemon.sedonaHome (default daemon-home/sedona).
package com.tridium.platform.daemon;

import java.io.File;

import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.naming.BSession;
import javax.baja.sys.Context;

import com.tridium.platform.daemon.file.BDaemonFileSpace;

public class BDaemonSession
  extends BSession
{
  public BDaemonSession(BHost host) { this(host, new File(System.getProperty("daemon.sedonaHome", "daemon-home/sedona"))); }

  public BDaemonSession(BHost host, File sedonaHome)
  {
    super("platform", null);
    this.host = host;
    this.fileSpace = new BDaemonFileSpace(this, sedonaHome);
  }

  public BHost getHost() { return host; }
  public BOrd getAbsoluteOrd() { return BOrd.make(host.getAbsoluteOrd(), getOrdInHost()); }
  public BOrd getOrdInHost() { return BOrd.make("platform:"); }

  public String getRemoteAddressString() { return host.getNavName(); }

  public BDaemonFileSpace getFileSpace() { return fileSpace; }

  /** True when the daemon's Sedona home is this machine's own (the same folder). */
  public boolean usesLocalNiagaraEnvironment()
  {
    return fileSpace.toLocalFile(new javax.baja.file.FilePath("!sedona")).equals(sedona.Env.home.getAbsoluteFile());
  }

  public void connect() { connected = true; }
  public void disconnect() { connected = false; }
  public void close() { connected = false; }
  public boolean isConnected() { return connected; }
  public Context getSessionContext() { return null; }

  private final BHost host;
  private final BDaemonFileSpace fileSpace;
  private boolean connected = true;
}
