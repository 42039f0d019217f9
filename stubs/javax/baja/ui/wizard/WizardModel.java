// Stand-in for the host's javax.baja.ui.wizard.WizardModel: the steps of a wizard; it shows a step with the buttons it allows and answers back, next and finish.
package javax.baja.ui.wizard;

import javax.baja.gx.Size;
import javax.baja.ui.BWidget;

public abstract class WizardModel
{
  /** Button flags of update(). */
  public static final int BACK = 1, NEXT = 2, FINISH = 4;

  public BWizard getWizard() { return wizard; }

  /** Shows that step with the buttons named by the flags. */
  public void update(BWidget step, int buttons) { wizard.show(step, buttons); }

  public String getTitle() { return ""; }
  public void init() {}
  public void back() {}
  public void next() {}
  /** True closes the wizard. */
  public boolean finish() { return true; }
  public void cancel() {}
  public Size getPreferredSizeOfSteps() { return new Size(400, 300); }

  BWizard wizard;
}
