// Stand-in for the host's javax.baja.ui.wizard.BWizardHeader: the banner of a wizard step (an image and a title).
package javax.baja.ui.wizard;

import javax.baja.gx.BImage;
import javax.baja.ui.BLabel;

public class BWizardHeader
  extends BLabel
{
  public BWizardHeader(BImage image, String title) { super(image, title); }

  /** With a line of description under the title. */
  public BWizardHeader(BImage image, String title, String description) { super(image, title); this.description = description; }

  public String getDescription() { return description; }

  private String description;
}
