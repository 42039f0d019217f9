// Stand-in for the host's javax.baja.ui.text.TextModel: the text behind a text field; textModified() is called after each change.
package javax.baja.ui.text;

public class TextModel
{
  public TextModel() {}
  public String getText() { return text; }
  public void setText(String s) { text = s == null ? "" : s; textModified(); }
  protected void textModified() {}
  private String text = "";
}
