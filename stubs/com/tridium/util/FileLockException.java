// Stand-in for the host's com.tridium.util.FileLockException: a file is locked by another holder.
package com.tridium.util;

import javax.baja.sys.BajaRuntimeException;

public class FileLockException
  extends BajaRuntimeException
{
  public FileLockException(String msg) { super(msg); }
}
