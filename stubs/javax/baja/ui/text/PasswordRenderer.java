// Stand-in for the host's javax.baja.ui.text.PasswordRenderer: shows a text as stars.
package javax.baja.ui.text;

public class PasswordRenderer
{
  public PasswordRenderer() {}
}
