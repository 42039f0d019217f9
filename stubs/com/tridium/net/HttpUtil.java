// Stand-in for the host's com.tridium.net.HttpUtil: host and port parts of "host[:port]" ("[v6]:port" too).
package com.tridium.net;

public final class HttpUtil
{
  /** The host part of "host[:port]". */
  public static String parseHost(String s)
  {
    if (s.startsWith("[")) return s.substring(1, s.indexOf(']'));
    int colon = s.indexOf(':');
    return colon < 0 || colon != s.lastIndexOf(':') ? s : s.substring(0, colon);
  }

  /** The port of "host[:port]", or def when none is given. */
  public static int parsePort(String s, int def)
  {
    int colon = s.startsWith("[") ? s.indexOf(':', s.indexOf(']')) : s.indexOf(':');
    if (colon < 0 || (!s.startsWith("[") && colon != s.lastIndexOf(':'))) return def;
    return Integer.parseInt(s.substring(colon+1).trim());
  }
}
