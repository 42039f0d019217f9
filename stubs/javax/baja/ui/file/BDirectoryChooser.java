// Stand-in for the host's javax.baja.ui.file.BDirectoryChooser: a folder dialog; show() returns the next ord queued with BFileChooser.queue (else null).
package javax.baja.ui.file;

import javax.baja.naming.BOrd;
import javax.baja.ui.BWidget;

public class BDirectoryChooser
  extends BWidget
{
  public static BDirectoryChooser make(BWidget owner) { return new BDirectoryChooser(); }
  public BOrd show() { return BFileChooser.choose(); }
}
