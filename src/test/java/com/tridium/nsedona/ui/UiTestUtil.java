/*
 * Copies the bundled test app into a folder and builds the ord string that reaches one slot inside
 * that copy.
 */
package com.tridium.nsedona.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** A copy of the test app (src/test/resources/ui/app.sax) and its ord. */
class UiTestUtil
{
  static File copyApp(File dir) throws Exception
  {
    File f = new File(dir, "app.sax");
    InputStream in = UiTestUtil.class.getResourceAsStream("/ui/app.sax");
    FileOutputStream out = new FileOutputStream(f);
    byte[] b = new byte[4096];
    // Copies in 4096-byte chunks until read returns zero or -1 at end of stream.
    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
    in.close();
    out.close();
    return f;
  }

  /**
   * Backslashes become forward slashes so a Windows path still forms a file ord, e.g. C:\t\app.sax
   * gives local:|file:C:/t/app.sax|sax:|slot:/x.
   */
  static String ord(File f, String slot) { return "local:|file:" + f.getAbsolutePath().replace('\\', '/') + "|sax:|slot:" + slot; }
}
