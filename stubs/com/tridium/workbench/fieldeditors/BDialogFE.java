// Stand-in for the host's com.tridium.workbench.fieldeditors.BDialogFE: a field editor whose edit button opens a dialog (doEditPressed).
package com.tridium.workbench.fieldeditors;

import javax.baja.ui.BButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public abstract class BDialogFE
  extends BWbFieldEditor
{
  public BWidget getEditButton() { return editButton; }
  public void doEditPressed() throws Exception {}

  private final BButton editButton = new BButton(new Command(this, "...")
  {
    public CommandArtifact doInvoke() throws Exception { doEditPressed(); return null; }
  });
}
