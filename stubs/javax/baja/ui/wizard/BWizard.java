// Stand-in for the host's javax.baja.ui.wizard.BWizard: the wizard dialog; it shows the model's current step and back/next/finish/cancel buttons, which a run or test presses.
package javax.baja.ui.wizard;

import javax.baja.ui.BWidget;

public class BWizard
  extends BWidget
{
  /** Opens the wizard on the model's first step; the stand-in returns at once with the wizard open (also kept in lastOpened). */
  public static BWizard open(BWidget owner, WizardModel model)
  {
    BWizard w = new BWizard(owner, model);
    lastOpened = w;
    model.init();
    return w;
  }

  protected BWizard(BWidget owner, WizardModel model) { this.owner = owner; this.model = model; model.wizard = this; }

  public WizardModel getModel() { return model; }
  public BWidget getOwner() { return owner; }

  void show(BWidget step, int buttons)
  {
    setContent(step);
    this.buttons = buttons;
  }

  public boolean isBackEnabled() { return open && (buttons & WizardModel.BACK) != 0; }
  public boolean isNextEnabled() { return open && (buttons & WizardModel.NEXT) != 0; }
  public boolean isFinishEnabled() { return open && (buttons & WizardModel.FINISH) != 0; }
  public boolean isOpen() { return open; }

  public void setNextEnabled(boolean e) { buttons = e ? buttons | WizardModel.NEXT : buttons & ~WizardModel.NEXT; }
  public void setNextAsDefault() {}

  /** The buttons: each does nothing while disabled. */
  public void back() { if (isBackEnabled()) model.back(); }
  public void next() { if (isNextEnabled()) model.next(); }
  public void finish() { if (isFinishEnabled() && model.finish()) open = false; }
  public void cancel() { model.cancel(); open = false; }

  public String describe() { return model.getTitle() + (open ? "" : " (closed)") + (isBackEnabled() ? " back" : "") + (isNextEnabled() ? " next" : "") + (isFinishEnabled() ? " finish" : ""); }

  /** Stand-in helper: the wizard opened last, for runs and tests. */
  public static BWizard lastOpened;
  private final BWidget owner;
  private final WizardModel model;
  private int buttons;
  private boolean open = true;
}
