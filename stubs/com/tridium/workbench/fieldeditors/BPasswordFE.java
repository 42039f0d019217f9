// Stand-in for the host's com.tridium.workbench.fieldeditors.BPasswordFE: a hidden-text field editor of a BPassword.
package com.tridium.workbench.fieldeditors;

import javax.baja.security.BPassword;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.ui.text.PasswordRenderer;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BPasswordFE
  extends BWbFieldEditor
{
  public BPasswordFE() { field.setRenderer(new PasswordRenderer()); setContent(field); linkTo(field, BTextField.textModified, setModified); }
  /**
   * Ignored in this stub: the mask always has as many characters as the password.
   */
  public void setHidePasswordLength(boolean b) {}
  public BTextField getField() { return field; }
  protected void doSetReadonly(boolean r) { field.setEditable(!r); }
  protected void doLoadValue(BObject v, Context cx) { field.setText(((BPassword)v).getString()); }
  protected BObject doSaveValue(BObject v, Context cx) { return BPassword.make(field.getText()); }
  private final BTextField field = new BTextField("", 20);
}
