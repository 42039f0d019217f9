// Stand-in for the host's javax.baja.workbench.fieldeditor.BWbFieldEditor: an editor of one value.
package javax.baja.workbench.fieldeditor;

import javax.baja.ui.BWidget;

public abstract class BWbFieldEditor
  extends BWidget
{
}
