// Stand-in for the host's com.tridium.platform.ui.util.AsyncGroup: groups async commands so that one runs at a time; the stand-in runs them at once, so it holds nothing.
package com.tridium.platform.ui.util;

public class AsyncGroup
{
  public AsyncGroup() {}
}
