/*
 * Tests the Jennic flasher tools over serial port COM7, whose far end is a JenBootLoader plugged
 * in through BSerialPortPlatformService.plug; results are read from that device's flash array and
 * run address. setUp plugs the device, reports Windows as the OS and resets the flasher's static
 * fields. tearDown stops the launcher's port, closes the test's own port, unplugs COM7 and
 * restores os.name. The tests cover both launchers, the scripter, single script commands, console
 * mode and error cases.
 */
package com.tridium.platJen6lp.jenFlasher;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.baja.serial.BISerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tridium.platSerial.BSerialPortPlatformService;

import device.jenboot.JenBootLoader;
import jd2xx.JD2XX;

/** J24: the flasher programs against the boot-loader stand-in at the far end of serial port COM7. */
public class JenFlasherTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  JenBootLoader dev = new JenBootLoader();
  /**
   * os.name is saved when the test object is built so tearDown can restore it after setUp changes
   * it.
   */
  String osName = System.getProperty("os.name");
  BISerialPort port;

  @Before public void setUp()
  {
    BSerialPortPlatformService.plug("COM7", dev);
    System.setProperty("os.name", "Windows 10");   // the launcher looks for a serial service only on Windows
    JenFlasher.archFilename = null;                // the flasher's state is static: start each run clean
    JenFlasher.includeLevel = 0;
    // Scripts can select another part, so each run starts again from JN5139T01.
    JenFlasher.jenPartNum = "JN5139T01";
    JenFlasher.globalPath = "";
  }

  @After public void tearDown()
  {
    // The launcher may have opened its own port; that one is stopped here, and the port opened
    // through open() is closed below.
    JenFlashLauncher.stopSerialPort();
    if (port != null) port.close();
    BSerialPortPlatformService.plug("COM7", null);
    System.setProperty("os.name", osName);
  }

  /**
   * Writes data to a new file in the temporary folder and returns its path for use in a script.
   */
  String file(String name, byte[] data) throws IOException
  {
    File f = new File(tmp.getRoot(), name);
    FileOutputStream out = new FileOutputStream(f);
    out.write(data);
    out.close();
    return f.getPath();
  }

  /**
   * The port is kept in a field so tearDown closes it even when the test fails.
   */
  JenFlasher.BiDirPort open() throws IOException
  {
    port = new BSerialPortPlatformService().openPort("COM7", "test");
    return new JenFlasher.BiDirPort(port.getInputStream(), port.getOutputStream(), "COM7");
  }

  /**
   * A copy of device flash from addr up to, but not including, addr + n.
   */
  byte[] flash(int addr, int n) { return Arrays.copyOfRange(dev.flash, addr, addr + n); }

  @Test public void launcherRunsScript() throws Exception
  {
    String img = file("img.bin", "hello".getBytes());
    // Worked example: "hello" is 5 bytes, so the expected flash at 0x30000 is the type letter a
    // (0x61), then 0xfd, then the length 00 05, then the data. The next byte stays 0xff, and the
    // write to 0 after q never runs.
    String script = file("prog.txt", ("n " + img + "\nt a\ns 3\nz 30000\nr 30000 9\nv 30000 5 61 fd 00 05 68\nq\nw 0 1 00\n").getBytes());
    JenFlashLauncher.main(new String[] { "COM7", script });
    assertArrayEquals(new byte[] { 0x61, (byte)0xfd, 0, 5, 'h', 'e', 'l', 'l', 'o', (byte)0xff }, flash(0x30000, 10));
    assertEquals((byte)0xff, dev.flash[0]);   // nothing after q ran
  }

  @Test public void d2xxLauncherFlashesArchive() throws Exception
  {
    File zip = tmp.newFile("fw.zip");
    ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
    // Pairs of entry name and content: a manifest naming the script, chip and d2xx mode, then the
    // script itself, then a 3-byte image.
    String[] entries = { "manifest.mf", "scriptfile=flash.txt\nhw.chip=JN5139T01\nprogram.mode=d2xx\n",
      "flash.txt", "n app.bin\nt k\ns 2\nz 20000\nv 20004 3 61 70 70\n", "app.bin", "app" };
    for (int i=0; i<entries.length; i+=2)
    {
      z.putNextEntry(new ZipEntry(entries[i]));
      z.write(entries[i+1].getBytes());
    }
    z.close();
    // The recorded bit modes are cleared so the masks below come from this run alone.
    JD2XX.bitModes.clear();
    JenFlashLauncherD2xx.main(new String[] { "COM7", zip.getPath() });
    // The image is laid out as before: type letter k, then 0xfd, then length 00 03, then "app".
    assertArrayEquals(new byte[] { 'k', (byte)0xfd, 0, 3, 'a', 'p', 'p' }, flash(0x20000, 7));
    assertEquals(0x202b0, dev.runAddress);
    String masks = "";
    for (int i=0; i<JD2XX.bitModes.size(); i++) masks += Integer.toHexString(((int[])JD2XX.bitModes.get(i))[0]) + " ";
    // Joins the first value of each recorded bit-mode call as hex, in call order.
    assertEquals("80 40 88 44 80 88 ", masks);
  }

  @Test public void scripterKeepsMacWhenFlashingBootImage() throws Exception
  {
    for (int i=0; i<8; i++) dev.flash[0x30+i] = (byte)(0xa0 + i);   // the node's MAC address
    byte[] svm = new byte[0xa0];
    Arrays.fill(svm, (byte)0x11);
    // The image is 0xa0 bytes of 0x11. Byte 0 is overwritten with the image, while the MAC bytes
    // keep their values, for example 0xa3 at 0x33 (0xa0 + 3).
    assertTrue(JenFlashScripter.runFlashScriptWithReset(open(), "JN5139T01", file("svm.bin", svm), null, null, null, null));
    assertEquals(0x11, dev.flash[0]);
    assertEquals((byte)0xa3, dev.flash[0x33]);
    // The header length 00 a0 equals the 160-byte image.
    assertArrayEquals(new byte[] { 's', (byte)0xfd, 0, (byte)0xa0 }, flash(0x80, 4));   // boot header in the tridium region
    assertEquals(0x202b0, dev.runAddress);
  }

  int run(String script) throws IOException
  {
    // Runs script text in non-console mode and returns the flasher's exit code.
    return JenFlasher.programTheFlash(open(), new BufferedReader(new StringReader(script)), false);
  }

  @Test public void bootImageLengthSkipsExtraBytesOnce() throws Exception
  {
    String img = file("boot.bin", "ABCDEFGH".getBytes());   // the part skips the first 4 bytes of a boot image
    // The u command selects the JN5148T01 part. The 8-byte file loses its first 4 bytes, so the
    // header records length 4 whether the type is set before n or twice in a row, and 0x20000
    // receives EFGH.
    run("u JN5148T01\nt s\nn " + img + "\nz 10000\nt s\nt s\nz 20000\n");
    byte[] hdr = { 0x6a, 0x46, 0x46, 0x5f, 's', (byte)0xfd, 0, 4 };
    assertArrayEquals(hdr, flash(0x1006c, 8));   // type set before the file was loaded
    assertArrayEquals(hdr, flash(0x2006c, 8));   // type set twice
    assertArrayEquals("EFGH".getBytes(), flash(0x20000, 4));
  }

  @Test public void quitInIncludeEndsOnlyThatScript() throws Exception
  {
    String inner = file("inner.txt", "w 100 1 11\nq\nw 101 1 33\n".getBytes());
    // The include writes 0x11 at 0x100 and then quits, so 0x101 stays 0xff. The outer script then
    // goes on and writes 0x22 at 0x200.
    assertEquals(JenFlasher.EXIT_NOW, run("i " + inner + "\nw 200 1 22\n"));
    assertArrayEquals(new byte[] { 0x11, (byte)0xff }, flash(0x100, 2));
    assertEquals(0x22, dev.flash[0x200]);
  }

  @Test(timeout = 10000) public void consoleEndsAtEndOfInput() throws Exception
  {
    // In console mode the end of input ends the session with EXIT_NOW; the timeout fails the test
    // instead of letting it hang.
    assertEquals(JenFlasher.EXIT_NOW, JenFlasher.programTheFlash(open(), new BufferedReader(new StringReader("w 100 1 11\n")), true));
    assertEquals(0x11, dev.flash[0x100]);
  }

  @Test(timeout = 10000) public void consoleGoesOnAfterMissingArguments() throws Exception
  {
    file("x", new byte[] { 0x12, 0x34 });
    // n and t without arguments must not end the console. The p command sets a folder prefix, so n
    // x loads the file x from it, and f 100 puts its raw bytes, with no header, at 0x100.
    String cmds = "n\nt\np " + tmp.getRoot().getPath() + "/\nn x\nt a\nf 100\n";   // x: a one-character relative name
    assertEquals(JenFlasher.EXIT_NOW, JenFlasher.programTheFlash(open(), new BufferedReader(new StringReader(cmds)), true));
    assertArrayEquals(new byte[] { 0x12, 0x34 }, flash(0x100, 2));
  }

  @Test public void verifyMismatchStopsScript() throws Exception
  {
    // The second verified byte is 0x35 against a written 0x34, so the mismatch is reported at
    // offset 1 and the write to 0x200 never runs.
    try { run("w 100 2 12 34\nv 100 2 12 35\nw 200 1 00\n"); fail(); }
    catch (JenFlasherException e) { assertTrue(e.getMessage(), e.getMessage().contains("do not match data at offset 1")); }
    assertEquals((byte)0xff, dev.flash[0x200]);
  }

  @Test public void unknownFlashIdAborts() throws Exception
  {
    // A device built with other constructor values whose flash ID the flasher does not recognise;
    // the flasher aborts before writing anything.
    BSerialPortPlatformService.plug("COM7", dev = new JenBootLoader(0x99, 0x01, 65536, 8));
    try { run("w 0 1 00\n"); fail(); }
    catch (JennicBootLdrException e) { assertEquals("Unknown flash type", e.getMessage()); }
    assertEquals((byte)0xff, dev.flash[0]);
  }

  @Test public void fileTooBigForSector() throws Exception
  {
    // 65536 - 4 + 1 = 65533 bytes, one more than the 65532-byte limit named in the message.
    String big = file("big.bin", new byte[65536 - 4 + 1]);   // a sector less the header, plus one
    try { JenFlashScripter.runFlashScript(open(), "JN5139T01", null, null, big, null, null); fail(); }
    catch (IOException e) { assertTrue(e.getMessage(), e.getMessage().contains("exceeds max size 65532")); }
  }
}
