// Stand-in for the host's plain field editor of a simple value: a text field with the value's encoding; save decodes the text.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BTextFE
  extends BWbFieldEditor
{
  public BTextFE() { setContent(field); linkTo(field, BTextField.textModified, setModified); }
  protected void doSetReadonly(boolean r) { field.setEditable(!r); }
  protected void doLoadValue(BObject v, Context cx) throws Exception { field.setText(v instanceof BSimple ? ((BSimple)v).encodeToString() : String.valueOf(v)); field.setEditable(v instanceof BSimple && !isReadonly()); }
  protected BObject doSaveValue(BObject v, Context cx) throws Exception { return v instanceof BSimple ? ((BSimple)v).decodeFromString(field.getText()) : v; }
  public BTextField getField() { return field; }
  private final BTextField field = new BTextField("", 20);
}
