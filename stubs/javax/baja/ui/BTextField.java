// Stand-in for the host's javax.baja.ui.BTextField: a one-line text; textModified and actionPerformed are fired by the code that types into it (see type()).
package javax.baja.ui;

import javax.baja.sys.BValue;
import javax.baja.sys.Topic;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.text.PasswordRenderer;
import javax.baja.ui.text.TextModel;

public class BTextField
  extends BWidget
{
  public static final Topic textModified = newTopic(0);
  public static final Topic actionPerformed = newTopic(0);
  public static final Topic focusEvent = newTopic(0);

  public BTextField() { this(""); }
  public BTextField(String text) { this(text, 20, true); }
  public BTextField(String text, int cols) { this(text, cols, true); }
  public BTextField(String text, int cols, boolean editable) { model.setText(text); this.cols = cols; this.editable = editable; }

  public String getText() { return model.getText(); }
  public void setText(String t) { model.setText(t); }
  /** Stand-in helper: what a user typing the text does (set it, then fire textModified). */
  public void type(String t) { setText(t); fire(textModified, new BWidgetEvent(0, this), null); }
  public boolean isEditable() { return editable; }
  public void setEditable(boolean e) { editable = e; }
  public void setVisibleColumns(int c) { cols = c; }
  public void setRenderer(PasswordRenderer r) { password = r != null; }
  /**
   * Copy permission and selection are not kept here; the host's field acts on both.
   */
  public void setAllowCopying(boolean b) {}
  public TextModel getModel() { return model; }
  /** The field's text moves into the new model; an empty field fires no textModified (nothing changed). */
  public void setModel(TextModel m) { if (model.getText().length() > 0) m.setText(model.getText()); model = m; }
  public void selectAll() {}
  public String describe() { return "\"" + (password ? getText().replaceAll(".", "*") : getText()) + "\"" + (editable ? "" : " (readonly)"); }

  private TextModel model = new TextModel();
  private int cols;
  private boolean editable;
  private boolean password;
}
