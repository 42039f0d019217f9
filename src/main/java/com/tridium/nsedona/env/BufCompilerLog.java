/*
 * Collects compiler log output in memory: the constructor points the inherited out stream at a
 * byte buffer, and the getters return everything written since construction or the last clear.
 */
package com.tridium.nsedona.env;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import sedonac.CompilerLog;

public final class BufCompilerLog extends CompilerLog
{
///////////////////////////////////////////////////////////////////////////
// Public methods
///////////////////////////////////////////////////////////////////////////

  public final byte[] getLogBytes()
  {
    try
    {
      // Flushing first makes sure output pending in the PrintStream reaches the buffer.
      bout.flush();
    }
    catch (Exception e) { e.printStackTrace(); }

    return bout.toByteArray();
  }
  
  public final String getLogString()
  {
    // Decodes with the platform default charset.
    return new String(getLogBytes());
  }
  
  public final void clear()
  {
    bout.reset();
  }
  

///////////////////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////////////////

  public BufCompilerLog()
  {
    out = new PrintStream(bout = new ByteArrayOutputStream());
  }

  private final ByteArrayOutputStream bout;

}
