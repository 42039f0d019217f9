// Stand-in for the host's javax.baja.ui.text.TextModel: the text behind a text field.
package javax.baja.ui.text;

import javax.baja.ui.BTextField;

public class TextModel
{
  public TextModel(BTextField field) { this.field = field; }
  public String getText() { return field.getText(); }
  public void setText(String s) { field.setText(s); }
  private final BTextField field;
}
