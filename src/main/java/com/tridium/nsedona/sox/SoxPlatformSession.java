/*
 * Implements PlatformSession over the sox protocol, and every operation goes through the single
 * SoxClient held in client. Version and schema come from client reads. Save and restart invoke
 * slots named "save" and "restart" on the loaded app component. File transfers wrap the same
 * client with per-transfer headers and a listener.
 */
package com.tridium.nsedona.sox;

import java.util.Properties;

import sedona.Schema;
import sedona.sox.ISoxComm;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;
import sedona.sox.SoxFile;
import sedona.sox.VersionInfo;

/**
 * SoxPlatformSession.
 *
 */
public class SoxPlatformSession extends PlatformSession
{
  public VersionInfo getVersionInfo()
    throws Exception
  {
    return client.readVersion();
  }

  public Schema getSchema()
    throws Exception
  {
    return client.readSchema();
  }

  public void saveApp()
    throws Exception
  {
    // Loads the app component on each call, then invokes its save slot with no argument.
    SoxComponent app = client.loadApp();
    client.invoke(app, app.slot("save"), null);
  }

  public void restart()
    throws Exception
  {
    // do the restart in a dedicated thread, fire it off
    // and then give it 5 seconds to complete

    Thread rt = new RestartThread();
    rt.start();
    // If the join times out or is interrupted, restart returns while the thread may still be
    // running.
    try { rt.join(5000); } catch (InterruptedException e) {}
  }

  public void close()
  {
    this.client.close();
  }

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

  public FileTransfer makeFileTransfer(Properties extras, ISoxComm.TransferListener listener)
  {
    // Each call makes a new wrapper that shares this session's client.
    return new SoxClientTransfer(client, extras, listener);
  }

  /**
   * Adapts SoxClient to FileTransfer. Headers and listener are passed on get and put, but not on
   * rename.
   */
  public static class SoxClientTransfer implements FileTransfer
  {
    public SoxClientTransfer(SoxClient client, Properties headers, ISoxComm.TransferListener listener)
    {
      this.client = client;
      this.headers = headers;
      this.listener = listener;
    }

    @Override
    public void getFile(String uri, SoxFile buf)
      throws Exception
    {
      client.getFile(uri, buf, headers, listener);
    }

    @Override
    public void putFile(SoxFile buf, String uri)
      throws Exception
    {
      client.putFile(uri, buf, headers, listener);
    }

    @Override
    public void renameFile(String fromUri, String toUri)
      throws Exception
    {
      client.renameFile(fromUri, toUri);
    }

    final SoxClient client;
    final Properties headers;
    final ISoxComm.TransferListener listener;
  }

////////////////////////////////////////////////////////////////
// Restart
////////////////////////////////////////////////////////////////

  class RestartThread extends Thread
  {
    public RestartThread()
    {
    }

    public void run()
    {
      try
      {
        SoxComponent app = client.loadApp();
        client.invoke(app, app.slot("restart"), null);
        // After the restart request the client is closed; if anything fails, it is closed only
        // when not already closed, and close errors are ignored.
        client.close();
      }
      catch (Exception e)
      {
        if (!client.isClosed())
        {
          try { client.close(); } catch (Exception ignore) {}
        }
      }
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public final SoxClient client;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public SoxPlatformSession(BISoxPlatform platform, SoxClient client)
  {
    super(platform);
    this.client = client;
  }

}
