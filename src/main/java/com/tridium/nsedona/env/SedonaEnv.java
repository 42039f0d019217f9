package com.tridium.nsedona.env;

import java.io.File;

import sedona.xml.XElem;

import sedonac.CompilerLog;

/**
 * SedonaEnv provides access to the local Sedona persistant store.
 */
public interface SedonaEnv
{
  /**
   * Get the platform database for accessing platforms.
   */
  public PlatformDb platformDb();
  
  /**
   * Get the kit database for accessing kit files.
   */
  public KitDb kitDb();
  
  /**
   * Get the manifest database for accessing kit manifests.
   */
  public ManifestDb manifestDb();
  
  /**
   * Compile an appSpec into a platform app.sab.
   *  
   * @param  appSpec to compile
   * @param  log to record progress messages
   * @return app.sab file (caller responsible for deletion)
   */
  public File buildApp(XElem appSpec, CompilerLog log) throws Exception;

  /**
   * Compile kit file set into platform scode.
   *  
   * @param  kitFileSet to compile
   * @param  log to record progress messages
   * @return scode file (caller responsible for deletion)
   */
  public File buildScode(XElem kitFileSet, CompilerLog log) throws Exception;
}
