// Stand-in for the host's com.tridium.workbench.util.WbUtil: copies a text replacing each ${name} by the macro of that name (unknown names stay).
package com.tridium.workbench.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WbUtil
{
  public static void loadWithMacros(InputStream in, OutputStream out, Properties macros) throws Exception
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
    in.close();
    Matcher m = Pattern.compile("\\$\\{([A-Za-z0-9_.]+)\\}").matcher(buf.toString("UTF-8"));
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
      String v = macros.getProperty(m.group(1));
      m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
    }
    m.appendTail(sb);
    out.write(sb.toString().getBytes("UTF-8"));
    out.flush();
  }
}
