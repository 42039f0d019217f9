// Stand-in for the host's javax.baja.log.Log: a named log printing to standard error; trace shows when the system property "baja.trace" names the log or is "*".
package javax.baja.log;

import java.util.HashMap;

public class Log
{
  public static final int TRACE = 0, MESSAGE = 1, WARNING = 2, ERROR = 3, NONE = 4;

  public static synchronized Log getLog(String name)
  {
    Log log = (Log)logs.get(name);
    if (log == null) logs.put(name, log = new Log(name));
    return log;
  }

  protected Log(String name)
  {
    this.name = name;
    String t = System.getProperty("baja.trace", "");
    this.severity = t.equals("*") || (","+t+",").indexOf(","+name+",") >= 0 ? TRACE : MESSAGE;
  }

  public boolean isTraceOn() { return severity <= TRACE; }

  public void trace(String msg) { log(TRACE, msg, null); }
  public void trace(String msg, Throwable e) { log(TRACE, msg, e); }
  public void message(String msg) { log(MESSAGE, msg, null); }
  public void message(String msg, Throwable e) { log(MESSAGE, msg, e); }
  public void warning(String msg) { log(WARNING, msg, null); }
  public void warning(String msg, Throwable e) { log(WARNING, msg, e); }
  public void error(String msg) { log(ERROR, msg, null); }
  public void error(String msg, Throwable e) { log(ERROR, msg, e); }

  public void log(int s, String msg, Throwable e)
  {
    if (s < severity) return;
    System.err.println("[" + name + "] " + NAMES[s] + ": " + msg);
    if (e != null) e.printStackTrace();
  }

  private static final String[] NAMES = { "TRACE", "MESSAGE", "WARNING", "ERROR" };
  private static final HashMap logs = new HashMap();
  private final String name;
  private int severity;
}
