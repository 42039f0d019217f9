/*
 * Builds text scripts of one-letter commands for JenFlasher and runs them against a device port to
 * program flash. A script comes from one of two sources. The first is a zip archive whose
 * manifest.mf properties name the embedded script entry, the chip, the platform and the program
 * mode. The second is up to five separate image files, each size-checked and mapped to a fixed
 * flash sector. Both paths end in invokeJenFlasherWithScript, which feeds the script through a
 * reader to JenFlasher.programTheFlash. Manifest access goes through getArchiveManifestStream,
 * whose stream closes the underlying ZipFile, so every caller must close it.
 */
package com.tridium.platJen6lp.jenFlasher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JenFlashScripter
{
  /**
   * File type letters written after the "t " command in generated scripts; lowercase marks the
   * main svm, kits and app images.
   */
  public static final char svmFiletype = 's';
  public static final char kitsFiletype = 'k';
  public static final char appFiletype = 'a';

  /**
   * Uppercase counterparts mark the fb_ kits and app images, so their type letter differs from the
   * main copies.
   */
  public static final char fb_kitsFiletype = 'K';
  public static final char fb_appFiletype = 'A';

  /**
   * Sector numbers written after "s "; each is also multiplied by the part's sector size to form
   * the hex "z" address, e.g. sector 2 with a 0x10000-byte sector gives "z 20000". None of these
   * constants maps to sector 1.
   */
  public static final int svmFlashSector = 0;
  public static final int kitsFlashSector = 2;
  public static final int appFlashSector = 3;
  
  public static final int fb_kitsFlashSector = 4;
  public static final int fb_appFlashSector = 5;
  
  /**
   * Return codes of getProgamModeType, held as the int values of their letters.
   */
  public static final int AUTOMATIC = 'A';
  public static final int JENSER_CMD = 'J';
  public static final int USER_STEP = 'U';

  /**
   * Returns the trimmed text after the first line starting with "# Comment:" in the archive
   * manifest, or null when no line matches. The manifest is read line by line because
   * Properties.load treats lines beginning with # as comments and would drop this one.
   */
  public static String getManifestCommentString(String zipfilename) throws IOException
  {
    String myComment = null;

    System.out.println("Extracting comment string from archive "+zipfilename);
    
    InputStream manis = getArchiveManifestStream(zipfilename);
    
    BufferedReader manrdr = new BufferedReader(new InputStreamReader(manis));
    
    String manline = manrdr.readLine();
    while (manline != null)
    {
      if (manline.startsWith("# Comment:"))
      {
        myComment = manline.substring("# Comment:".length()).trim();
        break;
      }
      manline = manrdr.readLine();
    }
    // Closing the reader chain also closes the ZipFile opened by getArchiveManifestStream.
    manrdr.close();
    
    return myComment;
  }
  
  /**
   * Passes through the write progress value kept by JenFlasher.
   */
  public static int getWriteProgress()
  {
    return JenFlasher.getWriteProgress();
  }

  /**
   * Reads program.mode from the archive manifest, falling back to legacyPgmMode(hw.plat) when it
   * is absent. It maps "manual" to USER_STEP and "d2xx" to AUTOMATIC, ignoring case, and any other
   * mode gives USER_STEP. The d2xx case also has a side effect: it puts the device into program
   * mode via JenFlashJd2xx before returning.
   */
  public static int getProgamModeType(String zipfilename) throws IOException
  {
    String nodetype = null;
    String hwplat = null;
    String pgmmode = null;

    InputStream manis = null;

    manis = getArchiveManifestStream(zipfilename);
    try
    {
      Properties myprops = new Properties();
      myprops.load(manis);

      nodetype = myprops.getProperty("nodetype");
      hwplat = myprops.getProperty("hw.plat");
      pgmmode = myprops.getProperty("program.mode");

      manis.close();
      // Cleared after closing so the catch block does not close the stream a second time.
      manis = null;


      if (pgmmode == null)
      {
        // This call is inside the try, so a manifest lacking both program.mode and hw.plat, where
        // startsWith on a null hwplat throws, is reported as the IOException below.
        pgmmode = legacyPgmMode(hwplat);
      }
    } catch (Exception e)
    {
      if (manis != null)
        manis.close();
      throw new IOException("Could not get props from manifest.mf file in " + zipfilename);
    }
    
    if (pgmmode.equalsIgnoreCase("manual"))
      return USER_STEP;
    if (pgmmode.equalsIgnoreCase("d2xx"))
    {
      JenFlashJd2xx.putInProgramMode(JenFlashJd2xx.ZR154_DESCR);
      return AUTOMATIC;
    }
    return USER_STEP;
  }
  
  // --------------------------------------------------------------
  // Script File Archive methods
  
  public static       String   legacyPgmMode(String hwplat)
  {
    // Platforms whose name begins with ZR154 or T2071 get "d2xx", and every other value gets
    // "manual"; hwplat must not be null.
    if ( (hwplat.startsWith("ZR154")) ||
         (hwplat.startsWith("T2071")) )
    {
      return "d2xx";
    }
    else
    {
      return "manual";
    }
  }
  
  
  /**
   * Throws IOException when the file cannot be read or is longer than maxSize bytes, and otherwise
   * returns true, so it never returns false. A missing file fails the canRead test.
   */
  public static boolean checkFile(String filename, int maxSize)
                 throws IOException
  {
    File f = new File(filename);
    if (!(f.canRead()))
    {
      throw new IOException("ERROR: Cannot read file "+filename);
    }
      
      
    if (f.length()>maxSize)
    {
      throw new IOException("ERROR: File "+filename+" exceeds max size "+maxSize);
    }
    
    return true;
  }
  
  /**
   * The caller owns the returned stream; closing it closes the ZipFile opened here.
   */
  public static InputStream getArchiveManifestStream(String zipfilename) throws IOException
  {
    InputStream manis = null;
    // Declared final so the anonymous stream below can close the whole archive when the caller
    // closes the manifest stream.
    final ZipFile  zipfile = new ZipFile(zipfilename);
    ZipEntry man = zipfile.getEntry("manifest.mf");
    if (man == null)
    {
      // Closing before the throw keeps a missing manifest from leaving the archive open.
      zipfile.close();
      throw new IOException("Could not find manifest.mf file in " + zipfilename);
    }
    manis = new FilterInputStream(zipfile.getInputStream(man))
    {
      public void close() throws IOException
      {
        zipfile.close();    // closes the entry stream too
      }
    };
    
    
    return manis;
  }
  
  public static boolean checkArchive(String zipfilename) throws IOException
  {
    // Only checks that the archive holds a manifest; exceptions pass through
    JenFlashScripter.getArchiveManifestStream(zipfilename).close();
    
    // Reached only when the manifest entry was found and its archive released.
    return true;
  }

  /**
   * Feeds the script text line by line to JenFlasher.programTheFlash with the given port and
   * listener, which may be null. A null script raises IOException, and so does a flasher result of
   * -1; any other result returns true. JenFlasherException is itself an IOException subtype.
   */
  public static boolean invokeJenFlasherWithScript(JenFlasher.BiDirPort port, String scriptString, ProgressListener progress)
                 throws IOException, JenFlasherException
  {
    int res;

    if (scriptString == null)
    {
      throw new IOException("Could not generate script.");
    }

    BufferedReader source = new BufferedReader(new StringReader(scriptString));

    if (source == null)
    {
      throw new IOException("Could not open JenFlasher console.");
    }

    res = JenFlasher.programTheFlash(port,
                                     source, 
                                     false,
                                     progress);


    if (res == -1)
    {
       throw new IOException("JenFlashScripter: JenFlasher returned error ("+res+").");
    }

    // If we get this far, we have been successful
    return true;
  }

  // --------------------------------------------------------------  
  // Archive flash
  public static boolean runFlashScriptFromArchive(JenFlasher.BiDirPort port,
                                                  String zipfilename)
                 throws IOException
  {
    // Runs without progress reporting by passing a null listener.
    return runFlashScriptFromArchive(port, zipfilename, null);
  }
  
  public static boolean runFlashScriptFromArchive(JenFlasher.BiDirPort port,
                                                  String zipfilename,
                                                  ProgressListener progress)
                 throws IOException
  {
    // Generation throws on bad input; the flasher is run only when a script string comes back.
    String scriptString = sedonaScriptGenFromArchive(zipfilename);
    if (scriptString == null)
      return false;
    else
      return invokeJenFlasherWithScript(port, scriptString, progress);
  }
  
  /**
   * Builds the script from an archive, using the manifest properties scriptfile (entry name),
   * hw.chip, hw.plat and program.mode. The result is "na <zipfilename>" on its own line, then the
   * entry's bytes. Unless the mode is manual, a "j <hex reset address>" line follows, added only
   * when JennicPartNumber gives a non-negative address for the chip.
   */
  public static String sedonaScriptGenFromArchive(String zipfilename) throws IOException
  {
    String nodetype = null;
    String scriptFile = null;
    
    String hwplat = null;
    String hwchip = null;
    
    String pgmmode = null;
    
    
    InputStream manis   = null;

    // Get the manifest file from the archive and extract the properties
    manis = getArchiveManifestStream(zipfilename);
    Properties myprops = new Properties();
    try
    {
      myprops.load(manis);
    }
    finally
    {
      // Closing here releases the ZipFile behind the manifest stream before a second ZipFile is
      // opened below for the script entry.
      manis.close();
    }
    
    scriptFile = myprops.getProperty("scriptfile");
    
    nodetype = myprops.getProperty("nodetype");
    
    hwchip = myprops.getProperty("hw.chip");
    hwplat = myprops.getProperty("hw.plat");
    
    pgmmode = myprops.getProperty("program.mode");
    
    manis = null;
    
    // If we don't have a program.mode entry, this is an 
    // older file. build a program mode from the hwplat.
    if (pgmmode == null)
      pgmmode = legacyPgmMode(hwplat);
    
    ZipEntry ent = null;
    InputStream  instr = null;
    byte[] moduleBytes  = null;
    String resultString = null;
    
    ZipFile  zipfile = new ZipFile(zipfilename);
    try
    {
      // A missing or null scriptfile entry makes getEntry or getInputStream throw, which becomes
      // the "Could not get entry" IOException after the archive is closed.
      ent = zipfile.getEntry(scriptFile);
      instr = zipfile.getInputStream(ent);
    } 
    catch (Exception e)
    {
      zipfile.close();
      throw new IOException("Could not get entry named " + scriptFile);
    }
    try
    {
      moduleBytes = JenFlasher.readAllInput(instr);
    }
    finally
    {
      // Both the entry stream and the archive are closed whether or not reading succeeds.
      instr.close();
      zipfile.close();
    }
    // A null result from readAllInput is reported as an empty script file.
    if (moduleBytes == null)
    {
      throw new IOException("Empty script file " +scriptFile+" in " + zipfilename);
    }
    
    // The bytes are decoded with the platform default charset.
    resultString = "na " + zipfilename + '\n' + new String(moduleBytes);
    
    if (!pgmmode.equalsIgnoreCase("manual"))
    {
      // Insert the a reset statement at the end...
      int resetAddr = JennicPartNumber.getResetAddr(hwchip);
      if (resetAddr>=0)
        resultString = resultString +
                      "\nj " + Integer.toHexString(resetAddr) + '\n';
    }    
    
    return resultString;
  }
  
  // -----
  
  public static boolean runFlashScriptWithReset(JenFlasher.BiDirPort port,
                                                String    partNumberStr,
		                                              String    svmSourceFilename,
			                                          String    kitsSourceFilename,
	    	                                        String    appSourceFilename,
	    	                                        String    fb_kitsSourceFilename,
	    	                                        String    fb_appSourceFilename
	    	                                      )
                throws IOException
  {
    // Delegates with a null progress listener.
    return runFlashScriptWithReset(port,
                                   partNumberStr,
      		                         svmSourceFilename,
		                               kitsSourceFilename,
      	                           appSourceFilename,
      	                           fb_kitsSourceFilename,
      	                           fb_appSourceFilename,
      	                           null);
  }
  
  public static boolean runFlashScriptWithReset(JenFlasher.BiDirPort port,
                                                String    partNumberStr,
                                                String    svmSourceFilename,
                                                String    kitsSourceFilename,
                                                String    appSourceFilename,
                                                String    fb_kitsSourceFilename,
                                                String    fb_appSourceFilename,
                                                ProgressListener progress
                                              )
                throws IOException
  {
    // Returns false without flashing only if generation yields null; checkFile failures arrive as
    // IOException instead.
    String scriptString = sedonaScriptGenWithReset(partNumberStr,
                                                   svmSourceFilename, 
                                                   kitsSourceFilename, 
                                                   appSourceFilename,
                                                   fb_kitsSourceFilename,
                                                   fb_appSourceFilename
                                                  );
    if (scriptString == null)
      return false;
    else
      return invokeJenFlasherWithScript(port, scriptString, progress);
  }
  
  public static String sedonaScriptGenWithReset(String partNumberStr,
                                                String svmSourceFilename,
                                                String kitsSourceFilename,
                                                String appSourceFilename,
                                                String fb_kitsSourceFilename,
                                                String fb_appSourceFilename
                                                )
                 throws IOException
/* ****************************************************************
 * FUNCTION: sedonaScriptGenWithReset()
 * This function is just like the script generator in the base
 * function below, but it generates a terminating reset command
 * **************************************************************** */  
  {
    String scriptStr = sedonaScriptGen(partNumberStr,
                                       svmSourceFilename,
                                       kitsSourceFilename,
                                       appSourceFilename,
                                       fb_kitsSourceFilename,
                                       fb_appSourceFilename
                                       );
    if (scriptStr!=null)
    {
      // sedonaScriptGen has already thrown for a negative reset address on this part. No leading
      // newline is needed because every line of its script ends in '\n'.
      int resetAddr = JennicPartNumber.getResetAddr(partNumberStr);
      if(resetAddr>=0)
      {
        scriptStr = scriptStr +
                    "j " + Integer.toHexString(resetAddr) + '\n';
      }

      // Echoes the appended jump line to standard output after the main listing that
      // sedonaScriptGen printed.
      System.out.println("Additional script contents:");
      System.out.println("----------------------------------------------------------------");
      System.out.print(        "j " + Integer.toHexString(resetAddr) + '\n');
      System.out.println("----------------------------------------------------------------");
    }
    
    return scriptStr;
  }
 
  
  
  // -----
  public static boolean runFlashScript(JenFlasher.BiDirPort port,
                                       String    partNumberStr,
		                                   String    svmSourceFilename,
			                                 String    kitsSourceFilename,
	    	                                 String    appSourceFilename,
	    	                                 String    fb_kitsSourceFilename,
	    	                                 String    fb_appSourceFilename
	    	                                )
                throws IOException
  {
    // Delegates with a null progress listener.
    return runFlashScript(port,
                          partNumberStr,
      		                svmSourceFilename,
		                      kitsSourceFilename,
      	                  appSourceFilename,
      	                  fb_kitsSourceFilename,
      	                  fb_appSourceFilename,
      	                  null
      	                 );
  }
  
  public static boolean runFlashScript(JenFlasher.BiDirPort port,
                                       String    partNumberStr,
                                       String    svmSourceFilename,
                                       String    kitsSourceFilename,
                                       String    appSourceFilename,
                                       String    fb_kitsSourceFilename,
                                       String    fb_appSourceFilename,
                                       ProgressListener progress
                                      )
                throws IOException
  {
    // Same as runFlashScriptWithReset except that the script ends without a jump to the reset
    // address.
    String scriptString = sedonaScriptGen(partNumberStr,
                                          svmSourceFilename, 
                                          kitsSourceFilename, 
                                          appSourceFilename,
                                          fb_kitsSourceFilename,
                                          fb_appSourceFilename
                                         );
    if (scriptString == null)
      return false;
    else
      return invokeJenFlasherWithScript(port, scriptString, progress);
  }
  
  public static String sedonaScriptGen(String partNumberStr,
                                       String svmSourceFilename,
                                       String kitsSourceFilename,
                                       String appSourceFilename,
                                       String fb_kitsSourceFilename,
                                       String fb_appSourceFilename
                                      )
                 throws IOException
/* ****************************************************************
 * FUNCTION: sedonaScriptGen()
 * Checks each of the 5 files given and builds a script that writes
 * each one to its own flash sector.
 * **************************************************************** */
  {
    // Here the reset address only checks that the part number is known; nothing is appended.
    int resetAddr = JennicPartNumber.getResetAddr(partNumberStr);
    if ( !(resetAddr>=0) )
    {
      throw new IOException("Jennic part number '"+partNumberStr+"' not supported.");
    }
    
    int sectorSize = JennicPartNumber.getSectorSize(partNumberStr);
    // Each image must fit in one sector with room for JenFlasher's file header; e.g. a 65536-byte
    // sector with a 16-byte header would allow files up to 65520 bytes.
    int maxSize = sectorSize - JenFlasher.getFileHdrSize();
    
    // Sections are appended in the fixed order svm, kits, app, fb kits, fb app, and each null
    // filename is skipped. With all five null, the empty string is printed and returned, not null.
    String scriptString = "";
    
    if (svmSourceFilename!=null)
    {
      if (!checkFile(svmSourceFilename, maxSize))
        return null;
      
      // Each section names the file (n) and gives its type letter (t), its target sector (s) and
      // that sector's start address in hex (z). Only the svm section adds the kb and cb lines,
      // between t and s.
      scriptString = scriptString + "n " + svmSourceFilename + '\n';
      scriptString = scriptString + "t " + svmFiletype + '\n';
      scriptString = scriptString + "kb\n";
      scriptString = scriptString + "cb\n";
      scriptString = scriptString + "s " + svmFlashSector + '\n';
      scriptString = scriptString + "z " + Integer.toHexString(svmFlashSector*sectorSize) + '\n';
    }
    
    if (kitsSourceFilename!=null)
    {
      if (!checkFile(kitsSourceFilename, maxSize))
        return null;
      
      scriptString = scriptString + "n " + kitsSourceFilename + '\n';
      scriptString = scriptString + "t " + kitsFiletype + '\n';
      scriptString = scriptString + "s " + kitsFlashSector + '\n';
      scriptString = scriptString + "z " + Integer.toHexString(kitsFlashSector*sectorSize) + '\n';
    }

    if (appSourceFilename!=null)
    {
      if (!checkFile(appSourceFilename, maxSize))
        return null;
      
      scriptString = scriptString + "n " + appSourceFilename + '\n';
      scriptString = scriptString + "t " + appFiletype + '\n';
      scriptString = scriptString + "s " + appFlashSector + '\n';
      scriptString = scriptString + "z " + Integer.toHexString(appFlashSector*sectorSize) + '\n';
    }
    
    if (fb_kitsSourceFilename!=null)
    {
      if (!checkFile(fb_kitsSourceFilename, maxSize))
        return null;
      
      scriptString = scriptString + "n " + fb_kitsSourceFilename + '\n';
      scriptString = scriptString + "t " + fb_kitsFiletype + '\n';
      scriptString = scriptString + "s " + fb_kitsFlashSector + '\n';
      scriptString = scriptString + "z " + Integer.toHexString(fb_kitsFlashSector*sectorSize) + '\n';
    }

    if (fb_appSourceFilename!=null)
    {
      if (!checkFile(fb_appSourceFilename, maxSize))
        return null;
      
      scriptString = scriptString + "n " + fb_appSourceFilename + '\n';
      scriptString = scriptString + "t " + fb_appFiletype + '\n';
      scriptString = scriptString + "s " + fb_appFlashSector + '\n';
      scriptString = scriptString + "z " + Integer.toHexString(fb_appFlashSector*sectorSize) + '\n';
    }

    // Prints the finished script to standard output before returning it.
    System.out.println("Script contents will be:");
    System.out.println("----------------------------------------------------------------");
    System.out.print(      scriptString);
    System.out.println("----------------------------------------------------------------");
    

    return scriptString;
  }

  /**
   * Callbacks handed to JenFlasher.programTheFlash; each run method has an overload that passes
   * null instead of a listener.
   */
  public interface ProgressListener
  {
    void taskname(String name);

    void progress(int percent);
  }
}
