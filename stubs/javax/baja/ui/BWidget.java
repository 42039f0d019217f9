// Stand-in for the host's javax.baja.ui.BWidget: a user-interface element; it draws nothing and holds what the code gives it.
package javax.baja.ui;

import javax.baja.sys.BComponent;

public class BWidget
  extends BComponent
{
}
