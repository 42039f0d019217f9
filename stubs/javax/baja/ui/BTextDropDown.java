// Stand-in for the host's javax.baja.ui.BTextDropDown: a text field with a drop-down list of suggestions.
package javax.baja.ui;

import javax.baja.ui.list.BList;

public class BTextDropDown
  extends BDropDown
{
  public BTextDropDown() {}
  public BTextDropDown(String text) { setText(text); }
  /**
   * cols and editable are ignored, so the editor stays editable.
   */
  public BTextDropDown(String text, int cols, boolean editable) { setText(text); }
  public String getText() { return field.getText(); }
  public void setText(String t) { field.setText(t); }
  public BTextField getEditor() { return field; }
  public BList getList() { return list; }
  public String describe() { return "\"" + getText() + "\" of " + list.describe(); }
  private final BTextField field = new BTextField();
  private final BList list = new BList();
}
