package com.tridium.nsedona.env;

import java.io.InputStream;

import sedona.KitPart;
import sedona.manifest.KitManifest;
import sedona.platform.PlatformManifest;
import sedona.xml.XElem;
import sedona.xml.XParser;

/**
 * ManifestDb is a database for maintaining the Sedona Framework 
 * "Kit Manifest" files used during the development process.
 */
public abstract class ManifestDb
{
  /**
   * Fixed URI used for the single-zip manifest transfer.
   */
  public final static String SingleZipUri = "m:" + "m.zip";
    
  public static boolean isSingleZipTransfer(PlatformManifest manifest)
  {
    XElem m = manifest.getSchemeElem("m");
    // The "m" scheme element is required; without it this throws instead of choosing a transfer
    // mode.
    if (m == null) throw new IllegalStateException("m scheme xelem is missing");
    // A missing "packed" attribute defaults to "true", so single-zip transfer is used unless it is
    // set to something else.
    return "true".equals(m.get(PackedAttr, "true"));
  }
  
  public static boolean isMultiZipTransfer(PlatformManifest manifest)
  {
    return !isSingleZipTransfer(manifest);
  }

  /**
   * Extract the manifest from the installed kits which matches
   * the specified part, or return null.
   */
  public abstract KitManifest extractManifest(KitPart p);

  /**
   * Install a manifest into the database from an xml stream
   */
  public final boolean installManifest(InputStream in) throws Exception
  {
    return installManifest(in, true);
  }
  
  /**
   * Install a manifest into the database from an xml stream,
   * passing the given flag to the parser.
   */
  public final boolean installManifest(InputStream in, boolean packedKitStream) 
    throws Exception
  {
    // The packed-kit flag is passed through to the parser; the one-argument overload passes true.
    return installManifest(XParser.make("manifest", in).parse(packedKitStream));
  }
  
  /**
   * Install the manifest represented by the xml element
   */
  public final boolean installManifest(XElem xml) throws Exception
  {
    return installManifest(KitManifest.fromXml(xml));
  }

  /**
   * Install the given manifest into the database
   */
  public abstract boolean installManifest(KitManifest m);   

  public final SedonaEnv env;  
  public ManifestDb(SedonaEnv env) { this.env = env; }
  
  private static final String PackedAttr = "packed";
}
