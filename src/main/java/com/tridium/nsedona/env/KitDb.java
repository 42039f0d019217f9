package com.tridium.nsedona.env;

import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.util.TextUtil;

import sedona.Depend;
import sedona.KitPart;
import sedona.sox.KitVersion;
import sedona.util.Version;

/**
 * KitDb is a database for maintaining the Sedona Framework "Kit" 
 * files used during the development process.
 */
public abstract class KitDb
{
///////////////////////////////////////////////////////////////////////////
// Public
///////////////////////////////////////////////////////////////////////////

  public static String toKitFilename(String name, int checksum, Version version)
  {
    // Builds "name-hexChecksum-version.kit", the format ImportUtil.importKit parses back; e.g.
    // "foo", 0x1a2b, 1.0 gives "foo-1a2b-1.0.kit".
    return new StringBuffer().append(name).append('-')
             .append(Integer.toHexString(checksum)).append('-')
             .append(version).append(".kit").toString();
  }

  public static String toKitFilename(KitVersion ver)
  {
    return toKitFilename(ver.name, ver.checksum, ver.version);
  }
  
  /**
   * Get the names of all kits
   */
  public abstract String[] kits();
  
  /**
   * List summary information for the kits with the given name.
   */
  public abstract KitSummary[] list(String name) throws Exception;
  
  /**
   * Extract the kit from the database with the specified name, checksum,
   * and version.  Return false if not found.
   */
  public final boolean extractKit(String name, int checksum, Version version, OutputStream out)
    throws Exception
  {
    // Builds a Depend string such as "foo 0x1a2b, 1.0" and delegates to extractKit(Depend,
    // OutputStream).
    return extractKit(Depend.parse(name + " 0x" + TextUtil.intToHexString(checksum) + ", " + version), out);
  }

  /**
   * Extract the best kit matching the given Depend.  Return false if doesn't exist.
   */
  public abstract boolean extractKit(Depend depend, OutputStream out) throws Exception;
  
  /**
   * Install a kit into the database.  The name, checksum, and version
   * are given explicitly.
   */
  public abstract void installKit(String name, int checksum, Version version, InputStream in) 
    throws Exception;


///////////////////////////////////////////////////////////////////////////
// KitSummary
///////////////////////////////////////////////////////////////////////////

  public abstract static class KitSummary
  {
    public abstract String name();
    
    public abstract int checksum();
    
    public abstract Version version();
   
    public abstract Depend[] depends();
    
    public abstract boolean hasNatives();
   
    public abstract long buildTime();
    
    /**
     * Each call builds a new KitPart from the abstract accessors.
     */
    public KitPart getKitPart() { return new KitPart(name(), checksum(), version()); }
    public String fileName()    { return toKitFilename(name(), checksum(), version()); }
    public String toString()    { return fileName(); }
  }
  
  
///////////////////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////////////////

  public KitDb(SedonaEnv env)
  {
    this.env = env;
  }
  
  
  public final SedonaEnv env;
}
