/*
 * Checks once that the Sedona home directory in Env.home has a bin folder holding an entry whose
 * name starts with sedonac, and a kits/sys entry. Success is cached in a static flag, so later
 * calls return at once. Any failed check is rethrown as a localizable runtime exception that
 * carries Env.home.
 */
package com.tridium.nsedona.util;

import java.io.File;

import javax.baja.license.LicenseException;
import javax.baja.sys.LocalizableRuntimeException;

import sedona.Env;
import sedona.Schema;

/**
 * Utility methods.
 */
public final class NSedonaUtil
{
  public static final void verifySedonaHome()
  {
    // Only success is cached; a failed check leaves the flag false, so every later call runs all
    // the checks again.
    if (verified) return;
    try
    {
      File binDir = new File(Env.home, "bin");
      if (!binDir.exists())
        throw new Exception("sedona.home/bin does not exist: " + binDir.getAbsolutePath());
      boolean foundCompiler = false;
      String[] files = binDir.list();
      // The loop stops at the first name with the sedonac prefix, so any suffix after it still
      // counts.
      for (int i=0; !foundCompiler && i<files.length; ++i)
      {
        if (files[i].startsWith("sedonac")) foundCompiler = true;
      }
      if (!foundCompiler)
        throw new Exception("Could not find sedonac");

      File kitsDir = new File(Env.home, "kits");
      File sysKit = new File(kitsDir, "sys");
      if (!sysKit.exists())
        throw new Exception("Could not find the sys kit");
    }
    catch(Exception e)
    {
      // Each check throws a plain Exception only to land here, so callers see one error key with
      // the home path as its argument and the first failure attached as cause.
      throw new LocalizableRuntimeException("nsedona", "invalidSedonaHome", new Object[]{Env.home}, e);
    }

    verified = true;
  }


  public static final void checkLicenses(Schema schema)
    throws LicenseException
  {
  }


  public static final void checkLicense(String kitName)
    throws LicenseException
  {
  }


  private static boolean verified = false;
}
