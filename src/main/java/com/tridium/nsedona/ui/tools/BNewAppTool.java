/*
 * Workbench tool whose invoke opens the new Sedona app wizard in the given shell and returns no
 * command artifact.
 */
package com.tridium.nsedona.ui.tools;

import com.tridium.workbench.shell.BNiagaraWbShell;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.tool.BWbTool;

/**
 * Workbench tool that opens the new Sedona app wizard.
 */
public class BNewAppTool
    extends BWbTool
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNewAppTool.class);

////////////////////////////////////////////////////////////////
// Tool
////////////////////////////////////////////////////////////////

  public CommandArtifact invoke(BWbShell shell)
    throws Exception
  {
    // The cast requires a BNiagaraWbShell, so any other shell type makes invoke throw a
    // ClassCastException.
    NewAppWizard.openWizard((BNiagaraWbShell) shell);
    return null;
  }
}
