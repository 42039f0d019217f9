/*
 * Runs UnitsGen's main against a temporary Units.sedona and reads the text back, checking the
 * per-unit define lines, the entries that are skipped and the closing brace. A second test checks
 * that a path naming no file, or no argument at all, leaves nothing on disk.
 */
package com.tridium.nsedona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J25: UnitsGen overwrites an existing Units.sedona from the host's unit database.
 */
public class UnitsGenTest
{
  @Test
  public void writesOneDefinePerUnit()
    throws Exception
  {
    // createTempFile makes the file exist, and the second test shows main writes only to a file
    // that already exists.
    File f = File.createTempFile("Units", ".sedona");
    f.deleteOnExit();
    UnitsGen.main(new String[] { f.getPath() });
    String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
    assertTrue(s, s.contains("  // length  (m)\n  define Str meter = \"meter\"\n"));
    assertTrue(s, s.contains("  define Str pounds_per_square_inch = \"pounds_per_square_inch\"\n"));
    assertFalse("units named null are left out", s.contains("Str null"));
    assertFalse("quantities without units are skipped", s.contains("currency"));
    assertTrue(s.endsWith("}\n"));
  }

  @Test
  public void missingFileIsNotWritten()
    throws Exception
  {
    File f = new File(System.getProperty("java.io.tmpdir"), "noSuchUnits" + System.nanoTime() + ".sedona");
    UnitsGen.main(new String[] { f.getPath() });
    assertFalse(f.exists());
    // With no arguments at all, main must neither throw nor create the file.
    UnitsGen.main(new String[0]);
    assertEquals(false, f.exists());
  }
}
