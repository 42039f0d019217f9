// Stand-in for the host's javax.baja.workbench.tool.BWbTool: a tool of the shell's Tools menu, invoked on the shell.
package javax.baja.workbench.tool;

import javax.baja.sys.BComponent;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;

public abstract class BWbTool
  extends BComponent
{
  public CommandArtifact invoke(BWbShell shell) throws Exception { return null; }
}
