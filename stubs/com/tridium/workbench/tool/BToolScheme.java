// Stand-in for the host's "tool:" ord scheme: "tool:<module:Type>" resolves to the one instance of that workbench tool.
package com.tridium.workbench.tool;

import java.util.HashMap;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;

public class BToolScheme
  extends BOrdScheme
{
  public static final BToolScheme INSTANCE = new BToolScheme();

  private BToolScheme() { super("tool"); }

  public synchronized OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    String spec = query.getBody().trim();
    Object tool = tools.get(spec);
    if (tool == null) tools.put(spec, tool = Sys.getType(spec).getInstance());
    return new OrdTarget(base, (javax.baja.sys.BObject)tool);
  }

  private final HashMap tools = new HashMap();
}
