// Stand-in for the device framework compiler's sedonac.CompilerLog: progress and error lines written to out.
package sedonac;

import java.io.PrintStream;

public class CompilerLog
{
  public void info(String msg) { out.println(msg); }

  public void warn(String msg) { out.println("WARNING: " + msg); }

  public void error(String msg) { out.println("ERROR: " + msg); }

  public PrintStream out = System.out;
}
